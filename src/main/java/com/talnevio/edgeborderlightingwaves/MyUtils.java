/*
 * Opens the private preferences file MyUtils and keeps it, with a single editor, in static fields.
 */
package com.talnevio.edgeborderlightingwaves;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the preferences of the screens' switch icons, the "flash" and "ntc" flags, in static
 * fields set up by the constructor.
 */
public class MyUtils {
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;

    /**
     * Each construction replaces both fields for every reader, and they stay null until the first
     * instance exists.
     */
    public MyUtils(Context context) {
        pref = context.getSharedPreferences("MyUtils", Context.MODE_PRIVATE);
        editor = pref.edit();
    }
}
