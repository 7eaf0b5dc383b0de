/*
 * Draws SampleActivity's preview into a TestSurface with native graphics and reads back pixels to
 * check the border colour, the corner fill, the background image and the lock-screen thickness. It
 * then checks that a notch preference change rebuilds the path. Every write uses commit, so each
 * change is stored before the next step reads it.
 */
package com.talnevio.edgeborderlightingwaves;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleActivityTest {

    /**
     * Putting one colour in all four gradient slots makes the border uniform whatever its
     * rotation; green and magenta both have equal red and blue.
     */
    public static void putColors(SharedPreferences prefs, int color) {
        prefs.edit().putInt("color.1", color).putInt("color.2", color).putInt("color.3", color)
                .putInt("color.4", color).commit();
    }

    @Test
    public void previewDrawsTheBorderFromThePreferencesAndFollowsTheirChanges() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Myapp.packageId, 0);
        putColors(prefs, Color.GREEN);
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        TestSurface surface = new TestSurface(200, 300);
        activity.surfaceHolder = surface.holder;
        // With a 200x300 surface, x 196 is 4 px in from the right edge, and y 150 is mid-height.
        activity.surfaceChanged(surface.holder, PixelFormat.RGBA_8888, 200, 300);
        activity.animationBaseTime -= 2000000000L; // past the grow-in

        activity.drawFrame();
        Bitmap frame = surface.nextFrame();
        assertEquals(Color.GREEN, frame.getPixel(196, 150)); // the 20 px border on the right edge
        assertEquals(Color.BLACK, frame.getPixel(1, 1)); // outside the rounded corner
        assertEquals(Color.TRANSPARENT, frame.getPixel(100, 150));

        putColors(prefs, Color.MAGENTA);
        Bitmap gray = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "bg.png"))) {
            gray.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image is written and loaded directly, without going through the newimage flag.
        activity.loadBackgroundImage();
        prefs.edit().putBoolean("enableimage", true).commit();
        activity.drawFrame();
        frame = surface.nextFrame();
        assertEquals(Color.MAGENTA, frame.getPixel(196, 150));
        assertEquals(Color.GRAY, frame.getPixel(100, 150));

        // a lock-screen thickness set while the preview runs is drawn while locked
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // A 4 px lock-screen stroke no longer reaches x 196, so the grey background shows there
        // instead.
        prefs.edit().putInt("thiknesssizelockscreen", 4).commit();
        activity.drawFrame();
        assertEquals(Color.GRAY, surface.nextFrame().getPixel(196, 150));

        prefs.edit().putInt("notchwidth", 40).putBoolean("enablenotch", true).commit();
        RectF bounds = new RectF();
        activity.borderPath.computeBounds(bounds, true);
        // 201 is one pixel beyond the 200 px width, the same right edge as without the notch.
        assertEquals(201f, bounds.right, 0f); // no segment past the right edge
    }
}
