/*
 * Application subclass that exposes a fixed package identifier as the static string packageId.
 */
package com.talnevio.edgeborderlightingwaves;

import android.app.Application;

public class Myapp extends Application {

    public static String packageId = "com.div.edgewallpaper";
}
