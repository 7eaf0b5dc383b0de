/*
 * Robolectric tests that run CornerWallpaperService's engine against an off-screen TestSurface and
 * check pixels of the frames it draws. showEngine makes the calls the system makes when binding
 * and showing a wallpaper, in that order, then runs the one main-looper task that draws, so each
 * test starts with a frame ready to read. The tests set border colors and lock-screen thickness
 * through the shared preferences and the keyguard shadow. They then run further looper tasks to
 * see the engine pick up each change on its next frame.
 */
package com.talnevio.edgeborderlightingwaves.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talnevio.edgeborderlightingwaves.SampleActivityTest.putColors;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.talnevio.edgeborderlightingwaves.MainActivity;
import com.talnevio.edgeborderlightingwaves.Myapp;
import com.talnevio.edgeborderlightingwaves.R;
import com.talnevio.edgeborderlightingwaves.TestSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CornerWallpaperServiceTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The engine reads its colors and thicknesses from these preferences, and the tests write them
     * here before or between frames.
     */
    final SharedPreferences prefs = context.getSharedPreferences(Myapp.packageId, 0);
    /**
     * The 200 by 300 size must match the size passed to onSurfaceChanged, since the pixel checks
     * assume those bounds.
     */
    final TestSurface surface = new TestSurface(200, 300);

    /** The engine as the system binds and shows it, past the grow-in, with its first frame drawn. */
    CornerWallpaperService.CornerEngine showEngine() {
        CornerWallpaperService.CornerEngine engine = (CornerWallpaperService.CornerEngine)
                Robolectric.setupService(CornerWallpaperService.class).onCreateEngine();
        engine.onCreate(surface.holder);
        engine.onSurfaceCreated(surface.holder);
        engine.onSurfaceChanged(surface.holder, PixelFormat.RGBA_8888, 200, 300);
        engine.onVisibilityChanged(true);
        // Moves the animation's base time back by 2000000000 so the first frame is drawn as if the
        // grow-in had already finished.
        engine.animationBaseTime -= 2000000000L;
        // Becoming visible leaves the draw posted on the main looper, and running exactly one task
        // draws one frame for nextFrame to return.
        shadowOf(Looper.getMainLooper()).runOneTask();
        return engine;
    }

    @Test
    public void setWallpaperButtonOpensTheServiceWhoseEngineDrawsTheBorderFromThePreferences() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.layout_setwallpaper).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(home, CornerWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        putColors(prefs, Color.GREEN);
        showEngine();
        Bitmap frame = surface.nextFrame();
        assertEquals(Color.GREEN, frame.getPixel(196, 150)); // the 20 px border on the right edge
        assertEquals(Color.BLACK, frame.getPixel(1, 1)); // outside the rounded corner
        assertEquals(Color.TRANSPARENT, frame.getPixel(100, 150));

        // No new engine is made: the next looper task redraws with the changed preference.
        putColors(prefs, Color.MAGENTA);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(Color.MAGENTA, surface.nextFrame().getPixel(196, 150));
    }

    @Test
    public void lockScreenKeepsItsThicknessUntilUnlockedAndHiddenStopsDrawing() {
        putColors(prefs, Color.GREEN);
        prefs.edit().putInt("thiknesssizelockscreen", 4).commit();
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        CornerWallpaperService.CornerEngine engine = showEngine();
        // While the keyguard reports locked, the thickness of 4 keeps the border off x = 196,
        // which the unlocked border covers.
        assertEquals(Color.TRANSPARENT, surface.nextFrame().getPixel(196, 150));

        shadowOf(keyguard).setinRestrictedInputMode(false);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(Color.GREEN, surface.nextFrame().getPixel(196, 150));

        // While visible the engine keeps a next frame queued, and hiding it must remove that task,
        // leaving the looper idle.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        engine.onVisibilityChanged(false);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
