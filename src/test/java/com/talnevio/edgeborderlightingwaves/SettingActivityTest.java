/*
 * Checks that the settings screen restores slider positions from the shared preferences, saves
 * each change at once and stores a colour chosen in the colour picker dialog. It also checks that
 * the notch turns on and off through both its image toggle and its switch. Values written before
 * the activity starts are what it must show, and values read after an action are what it must have
 * saved.
 */
package com.talnevio.edgeborderlightingwaves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.support.v7.widget.SwitchCompat;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Myapp.packageId, 0);

    @Test
    public void restoresAndSavesASliderAndAPickedColour() {
        // These are written before the activity starts, so setup shows whether it reads them.
        prefs.edit().putInt("thiknesssize", 33).putInt("notchwidth", 120).commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SeekBar thickness = activity.findViewById(R.id.ThicknessSize);
        SeekBar notchWidth = activity.findViewById(R.id.seekBarNotchWidth);
        assertEquals(33, thickness.getProgress());
        assertEquals(120, notchWidth.getProgress());
        // setProgress calls the change listener, which must save the value without any release
        // event.
        thickness.setProgress(40);
        notchWidth.setProgress(130);
        assertEquals(40, prefs.getInt("thiknesssize", 0));
        assertEquals(130, prefs.getInt("notchwidth", 0));

        activity.findViewById(R.id.txt_color1).performClick();
        // The picker is shown as a fragment, so the looper is run to commit the transaction before
        // the fragment is looked up by tag.
        ShadowLooper.idleMainLooper();
        ColorPickerDialog picker = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag("default_color");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) picker.getDialog();
        GridView presets = MainActivityTest.find(dialog.getWindow().getDecorView(), GridView.class);
        // The third preset's ColorPanelView supplies the colour to compare against.
        ColorPanelView preset = MainActivityTest.find(presets.getChildAt(2), ColorPanelView.class);
        preset.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs the dialog's result callback before the saved value is read.
        ShadowLooper.idleMainLooper();
        // txt_color1 must save under the key color.2.
        assertEquals(preset.getColor(), prefs.getInt("color.2", 0));
        assertEquals(preset.getColor(), ((GradientDrawable) activity.findViewById(R.id.txt_color1).getBackground())
                .getColor().getDefaultColor());
    }

    @Test
    public void notchSwitchesTurnTheNotchOnAndOffAndBackOpensAFreshHomeScreen() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View panel = activity.findViewById(R.id.notchsetting_layout);
        ImageView notch = activity.findViewById(R.id.notchswitch);
        assertEquals(View.GONE, panel.getVisibility());
        notch.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Checks the toggle's image by the resource id it was created from.
        assertEquals(R.drawable.presed, shadowOf(notch.getDrawable()).getCreatedFromResId());
        assertTrue(prefs.getBoolean("enablenotch", false));
        // The drawing flag and the ntc icon flag in MyUtils are both written.
        assertTrue(MyUtils.pref.getBoolean("ntc", false));
        notch.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(prefs.getBoolean("enablenotch", true));
        assertFalse(MyUtils.pref.getBoolean("ntc", true));

        ((SwitchCompat) activity.findViewById(R.id.switchNotch)).setChecked(true);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(prefs.getBoolean("enablenotch", false));

        // Back must both finish this screen and start MainActivity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
