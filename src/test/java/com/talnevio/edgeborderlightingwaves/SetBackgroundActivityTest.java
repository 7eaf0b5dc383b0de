/*
 * Drives the background screen: picking an image through a chooser, saving it as bg.png in the
 * files directory with the newimage flag set, and switching the image on and off. prefs is the
 * file named by Myapp.packageId, the one the drawing code reads. MyUtils.pref is read directly, so
 * the activity must have constructed MyUtils before the toggle is clicked.
 */
package com.talnevio.edgeborderlightingwaves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetBackgroundActivityTest {
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Myapp.packageId, 0);

    @Test
    public void pickedImageIsSavedNoLargerThanTheScreenAndFlaggedWhileACancelChangesNothing() throws Exception {
        SetBackgroundActivity activity = Robolectric.buildActivity(SetBackgroundActivity.class).setup().get();
        activity.findViewById(R.id.layout_selectbg).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        File background = new File(activity.getFilesDir(), "bg.png");
        // A cancelled result with null data must write no file and leave the flag unset.
        activity.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertFalse(background.exists());
        assertFalse(prefs.getBoolean("newimage", false));

        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The picture is twice as wide and three times as tall as the real display, so the
            // asserted size shows it is scaled to exactly the screen size, not in proportion.
            Bitmap.createBitmap(screen.x * 2, screen.y * 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri is passed as the picked content.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Bitmap saved = BitmapFactory.decodeFile(background.getPath());
        assertEquals(screen.x, saved.getWidth());
        assertEquals(screen.y, saved.getHeight());
        assertTrue(prefs.getBoolean("newimage", false));
    }

    @Test
    public void toggleAndSwitchBothTurnTheImageOnAndOff() {
        SetBackgroundActivity activity = Robolectric.buildActivity(SetBackgroundActivity.class).setup().get();
        View toggle = activity.findViewById(R.id.myswitch);
        // Each click flips both enableimage and the flash flag in MyUtils.
        toggle.performClick();
        assertTrue(prefs.getBoolean("enableimage", false));
        assertTrue(MyUtils.pref.getBoolean("flash", false));
        toggle.performClick();
        // A default opposite to the expected value makes the assert fail if the key was never
        // written.
        assertFalse(prefs.getBoolean("enableimage", true));
        assertFalse(MyUtils.pref.getBoolean("flash", true));

        SwitchCompat imageSwitch = activity.findViewById(R.id.switchImage);
        // setChecked fires the switch's change listener, so no click is needed.
        imageSwitch.setChecked(true);
        assertTrue(prefs.getBoolean("enableimage", false));
        imageSwitch.setChecked(false);
        assertFalse(prefs.getBoolean("enableimage", true));
    }
}
