/*
 * Robolectric tests that start the home screen as the launcher would and drive its permission
 * request, pop-up menu, exit dialog and labels, checking the intents it starts. The helpers
 * launch, storePage and find are shared, and SettingActivityTest reuses find to reach views inside
 * a dialog. getNextStartedActivity pops started intents in order, so each click that starts
 * something is followed by exactly one read before the next check.
 */
package com.talnevio.edgeborderlightingwaves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A MAIN/LAUNCHER intent starts the activity as the home screen would, and setup() takes it
     * through create, start and resume.
     */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherStartAsksForStorageAndADenialCloses() {
        MainActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // The background panel must be 560/1080 of the screen width, for example 560 px on a 1080
        // px screen or 373 px on a 720 px screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 560 / 1080,
                activity.findViewById(R.id.layout_bgsetting).getLayoutParams().width);

        // A result with every permission granted leaves the activity open, while a single denial
        // among the two finishes it.
        activity.onRequestPermissionsResult(100, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(100, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    static String storePage(MainActivity activity) {
        // This is the store details page for this package; both the share text and the rate intent
        // must point to it.
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    static void assertSharesTheStoreLink(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // endsWith allows the share text to carry a message before the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage(activity)));
    }

    @Test
    public void menuTogglesAndItsRowsShareRateSearchAndOpenThePolicy() {
        MainActivity activity = launch();
        View menu = activity.findViewById(R.id.pops);
        View mores = activity.findViewById(R.id.mores);
        assertEquals(View.GONE, menu.getVisibility());
        mores.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        mores.performClick();
        assertEquals(View.GONE, menu.getVisibility());

        // Every row click hides the menu, so the menu is reopened before each row is clicked.
        mores.performClick();
        activity.findViewById(R.id.firstrow).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertSharesTheStoreLink(activity);

        mores.performClick();
        activity.findViewById(R.id.thirdrow).performClick();
        assertEquals(Uri.parse(storePage(activity)), shadowOf(activity).getNextStartedActivity().getData());

        mores.performClick();
        activity.findViewById(R.id.secondrow).performClick();
        assertEquals(Uri.parse("market://search?q=" + activity.getString(R.string.dev_name)),
                shadowOf(activity).getNextStartedActivity().getData());

        mores.performClick();
        activity.findViewById(R.id.fourthrow).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyAct.class.getName(), policy.getComponent().getClassName());
        PolicyAct policyAct = Robolectric.buildActivity(PolicyAct.class, policy).setup().get();
        // The policy layout must hold a ScrollView whose first child is the TextView showing the
        // policy string.
        ScrollView page = (ScrollView) ((ViewGroup) policyAct.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policyAct.getString(R.string.privacy_policy), ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsCloseRateAndShare() {
        MainActivity activity = launch();
        // Each back press shows a new dialog, and getLatestDialog picks up the one just shown.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse(storePage(activity)), shadowOf(activity).getNextStartedActivity().getData());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertSharesTheStoreLink(activity);

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void labelsCarryTheAssetFonts() {
        ViewGroup screen = (ViewGroup) launch().findViewById(android.R.id.content);
        // ShadowTypeface records the asset file name as the family name, so the expected values
        // are the font file names.
        assertEquals("MONTSERRAT-MEDIUM_0.OTF", fontOf(find(screen, FontTextView.class)));
        assertEquals("Aclonica.ttf", fontOf(find(screen, FontTextView2.class)));
    }

    static String fontOf(TextView label) {
        return ((ShadowTypeface) Shadow.extract(label.getTypeface())).getFontDescription().getFamilyName();
    }

    /**
     * A depth-first search in child order that returns the first match, the root included, or null
     * if none matches. For a view that is not a group, the instanceof check ends the loop at once.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
