/*
 * Home screen that sizes its image buttons and menu against a 1080×1920 reference layout, then
 * sends taps to other screens: the live wallpaper picker for CornerWallpaperService, the
 * background, settings, sample, video and policy activities, plus store and share intents.
 * onCreate must run first, because it finds the views, scales them and wires the screen's
 * listeners. The four main image buttons use small inner listener classes that play buttonPushAnim
 * and call the open helpers. A popup menu under mores is toggled through popupHidden, and Back
 * opens a confirmation dialog instead of leaving. Storage permissions are requested at startup,
 * and a denial closes the screen.
 */
package com.talnevio.edgeborderlightingwaves;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnevio.edgeborderlightingwaves.service.CornerWallpaperService;

import java.lang.reflect.Method;

public class MainActivity extends Activity {
    /**
     * Set in onCreate to the activity being created, so other code can reach the home screen
     * statically; it holds the most recently created instance.
     */
    public static Activity instance;
    ImageView bg_btn, edgesetting_btn;
    ImageView setwall_btn;
    ImageView preview;
    ImageView videowall;
    /**
     * Page keys written into currentPage to record which screen was last opened from here; Back
     * resets it to backKey.
     */
    String backKey = "back";
    String sampleKey = "sample";
    String settingsKey = "settings";
    String setBgKey = "set_bg";
    String currentPage = backKey;
    /**
     * True while popupMenu is hidden, so the next tap on mores shows it. Every handler that hides
     * popupMenu must reset it to true.
     */
    boolean popupHidden = true;
    ImageView mores;
    LinearLayout popupMenu, imore, ipolicy, irate, ishare;
    ImageView mainLogo, textLogo;
    /**
     * Loaded once in onCreate and shared by the four main buttons; each click starts it on the
     * tapped view, while the next activity launches at once without waiting for the animation to
     * end.
     */
    Animation buttonPushAnim;
    boolean animationStarted;

    /**
     * Builds a new untitled dialog on each call, with a transparent window background so the
     * layout's own artwork shows. Sizes scale from the reference: on 1080×1920 the panel is
     * 675×745 px, and on 720×1280 it is 450×496 (1280*745/1920 = 496.67, truncated).
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.sivraman_confirmation2);

        ImageView yes = dialog.findViewById(R.id.yes);
        ImageView no = dialog.findViewById(R.id.no);
        ImageView rate = dialog.findViewById(R.id.rate);
        LinearLayout poppy = dialog.findViewById(R.id.poppy);
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 675 / 1080, getResources().getDisplayMetrics().heightPixels * 745 / 1920);
        poppy.setLayoutParams(dialogParams);
        // One LayoutParams instance is applied to all three buttons, so they always share a size
        // (207×108 on the reference screen); changing it for one changes all.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 207 / 1080, getResources().getDisplayMetrics().heightPixels * 108 / 1920);
        yes.setLayoutParams(buttonParams);
        no.setLayoutParams(buttonParams);
        rate.setLayoutParams(buttonParams);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it in the task with
                // the same affinity, so the app exits rather than returning to an earlier screen.
                MainActivity.this.finishAffinity();
                dialog.dismiss();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));

            }
        });
        // The no button dismisses the dialog and opens the same plain-text share chooser as the
        // share row in the popup menu.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String shareBody = "Hey Check Our This Newly Wonder Ful Border light App\nBorderlight Waves Live Wallpaper\n" +
                        "if you want to use then you can donwnload it uinsg Below link\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));

            }
        });

        dialog.show();
    }

    private void openSample() {
        startActivity(new Intent(this, SampleActivity.class));
    }

    /**
     * Unlike the other open helpers, this one finishes MainActivity after starting
     * SettingActivity, so Back from settings does not return to this instance.
     */
    private void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
        finish();
    }

    private void openSetBackground() {
        startActivity(new Intent(this, SetBackgroundActivity.class));
    }

    /**
     * Does not call super, so Back never closes the activity directly; leaving goes through the
     * dialog's yes button.
     */
    @Override
    public void onBackPressed() {
        currentPage = backKey;
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        // Allow file:// URIs to be passed to other apps on Android N and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by reflection because it is not in the public SDK; if
                // the lookup or the call fails, the exception is only printed and startup
                // continues.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Asks only on API 23 and later, where runtime permissions exist, and only if either
        // permission is missing; request code 100 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(permissions, 100);

        buttonPushAnim = AnimationUtils.loadAnimation(this, R.anim.button_push);
        animationStarted = false;
        WallpaperManager.getInstance(this);
        preview = findViewById(R.id.layout_setpreview);
        bg_btn = findViewById(R.id.layout_bgsetting);
        edgesetting_btn = findViewById(R.id.layout_edgesetting);
        setwall_btn = findViewById(R.id.layout_setwallpaper);
        videowall = findViewById(R.id.videowall);
        mainLogo = findViewById(R.id.mainlogo);
        textLogo = findViewById(R.id.txtlogo);
        mores = findViewById(R.id.mores);
        // setLinearUI ignores the width argument and uses the full screen width; only the height
        // 1041 is scaled, giving 694 px on a 1280-tall screen.
        setLinearUI(mainLogo, 1080, 1041);

        // Each main button is 560×190 on the reference screen; on 720×1280 that becomes 373×126
        // after integer truncation.
        setRelativeUI(bg_btn, 560, 190);
        setRelativeUI(edgesetting_btn, 560, 190);
        setRelativeUI(setwall_btn, 560, 190);
        setRelativeUI(videowall, 560, 190);

        setRelativeUI(textLogo, 635, 178);


        ishare = findViewById(R.id.firstrow);
        imore = findViewById(R.id.secondrow);
        irate = findViewById(R.id.thirdrow);
        ipolicy = findViewById(R.id.fourthrow);

        popupMenu = findViewById(R.id.pops);

        // One shared params object with CENTER_VERTICAL gives all four menu rows the same size,
        // 430×90 on the reference screen.
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 430 / 1080, getResources().getDisplayMetrics().heightPixels * 90 / 1920);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ishare.setLayoutParams(rowParams);
        irate.setLayoutParams(rowParams);
        imore.setLayoutParams(rowParams);
        ipolicy.setLayoutParams(rowParams);
        // 518×518 is square only when the screen's aspect matches 1080:1920, because width and
        // height scale separately.
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 518 / 1080, getResources().getDisplayMetrics().heightPixels * 518 / 1920);
        popupMenu.setLayoutParams(menuParams);


        mores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu.
                if (popupHidden) {
                    popupMenu.setVisibility(View.VISIBLE);
                    popupHidden = false;
                } else {
                    popupMenu.setVisibility(View.GONE);
                    popupHidden = true;
                }
            }
        });

        ishare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.setVisibility(View.GONE);
                popupHidden = true;
                // Offers the Play Store link for this package as plain text through a chooser, so
                // the user picks the sharing app.
                String shareBody = "Hey Check Our This Newly Wonder Ful Border light App\nBorderlight Waves Live Wallpaper\n" +
                        "if you want to use then you can donwnload it uinsg Below link\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        irate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.setVisibility(View.GONE);
                popupHidden = true;
                // Opens the store page through an https URL built from this app's package name.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        imore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.setVisibility(View.GONE);
                popupHidden = true;
                String query = null;
                try {
                    query = getResources().getString(R.string.dev_name);
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=" + query));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        ipolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.setVisibility(View.GONE);
                popupHidden = true;
                startActivity(new Intent(MainActivity.this, PolicyAct.class));
            }
        });

        videowall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, VideoSelectActivity.class));
            }
        });
        // These four buttons use the listener classes below, which play buttonPushAnim before
        // opening their screen; videowall opens its screen without the animation.
        preview.setOnClickListener(new SampleClickListener(this));
        edgesetting_btn.setOnClickListener(new EdgeSettingClickListener(this));
        bg_btn.setOnClickListener(new SetBackgroundClickListener(this));
        setwall_btn.setOnClickListener(new SetWallpaperClickListener(this));


    }

    /**
     * Opens the system live wallpaper preview for CornerWallpaperService through
     * ACTION_CHANGE_LIVE_WALLPAPER and its component extra; currentPage is left unchanged.
     */
    class SetWallpaperClickListener implements View.OnClickListener {

        final MainActivity activity;

        SetWallpaperClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            v.startAnimation(activity.buttonPushAnim);
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, CornerWallpaperService.class));
            activity.startActivity(intent);
        }
    }

    class SetBackgroundClickListener implements View.OnClickListener {

        final MainActivity activity;

        SetBackgroundClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            v.startAnimation(activity.buttonPushAnim);
            activity.currentPage = activity.setBgKey;
            activity.openSetBackground();
        }
    }

    /**
     * Records settingsKey before openSettings, which also finishes this activity.
     */
    class EdgeSettingClickListener implements View.OnClickListener {

        final MainActivity activity;

        EdgeSettingClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            v.startAnimation(activity.buttonPushAnim);
            activity.currentPage = activity.settingsKey;
            activity.openSettings();
        }
    }

    class SampleClickListener implements View.OnClickListener {

        final MainActivity activity;

        SampleClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            v.startAnimation(activity.buttonPushAnim);
            activity.currentPage = activity.sampleKey;
            activity.openSample();
        }
    }

    /**
     * Builds full-width LinearLayout params; the width argument is accepted but not used, and the
     * height is scaled by screen height / 1920.
     */
    public void setLinearUI(View mView, int width, int height) {

        LinearLayout.LayoutParams layp = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (getResources().getDisplayMetrics().heightPixels * height) / 1920);
        mView.setLayoutParams(layp);

    }

    /**
     * Scales a size given in 1080×1920 reference pixels to this screen's pixels. Multiplying
     * before dividing keeps precision, and integer division truncates: width 560 on a 1440-wide
     * screen gives 746.
     */
    public void setRelativeUI(View mView, int width, int height) {
        RelativeLayout.LayoutParams layp = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * width) / 1080, (getResources().getDisplayMetrics().heightPixels * height) / 1920);
        mView.setLayoutParams(layp);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles request code 100 from onCreate: each result is logged, and the first entry that is
     * not granted finishes the activity. An empty grantResults array, as when the request is
     * interrupted, leaves the activity open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                for (int i = 0; i < grantResults.length; i++) {
                    Log.e("Pr", permissions[i] + "  " + grantResults[i]);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        return;
                    }
                }
            }
        }
    }


}
