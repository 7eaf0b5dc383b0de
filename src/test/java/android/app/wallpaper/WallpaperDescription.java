package android.app.wallpaper;

/**
 * Test-only stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager
 * names in its fields and methods. SDK 35 lacks it, so without this empty class WallpaperManager
 * cannot load under Robolectric, and the home screen, which calls WallpaperManager.getInstance,
 * cannot start.
 */
public final class WallpaperDescription {
}
