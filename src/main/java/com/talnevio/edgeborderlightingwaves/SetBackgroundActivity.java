/*
 * Lets the user pick an image, saves it as the app's background file and switches its display on
 * or off. The picker result is decoded, scaled down to the display size when it is larger, and
 * written as bg.png in the app's files directory. The "newimage" flag is then raised in the shared
 * preferences so the border-drawing activity reloads the file. Two controls write "enableimage": a
 * SwitchCompat, and an ImageView used as a toggle whose own state is kept under "flash" in
 * MyUtils.
 */
package com.talnevio.edgeborderlightingwaves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetBackgroundActivity extends Activity {
    ImageView backy;
    SharedPreferences prefs;
    RelativeLayout selectBgLayout;
    SwitchCompat imageSwitch;
    public static Activity currentActivity;
    ImageView mySwitch;
    private boolean imageEnabled;

    class PickImageClickListener implements View.OnClickListener
    {
        SetBackgroundActivity activity;
        PickImageClickListener(final SetBackgroundActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            // create open file request activity and start it
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 101 is the only code onActivityResult accepts, so the two values must
            // stay equal.
            activity.startActivityForResult(Intent.createChooser(intent, "Select image"), 101);
        }
    }

    class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener
    {
        SetBackgroundActivity activity;
        SwitchCheckedListener(final SetBackgroundActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state)
        {
            // enable/disable image on our home screen
            if(state)
            {
                // The border-drawing activity reads "enableimage" on every frame before drawing
                // the bitmap, so the change shows on its next frame.
                SetBackgroundActivity.this.prefs.edit().putBoolean("enableimage", true).apply();
            }
            else
            {
                SetBackgroundActivity.this.prefs.edit().putBoolean("enableimage", false).apply();
            }
        }
    }

    /**
     * The context is cast to Activity to read the display size, so it must be an Activity. When
     * the stream cannot be opened or decoded, the error is only printed, nothing is saved and no
     * flag is set.
     */
    public static void saveBackgroundImage(Uri uri, Context context)
    {
        Bitmap bitmap = null;
        File file = new File(context.getFilesDir() + File.separator + "bg.png");

        try(InputStream in = context.getContentResolver().openInputStream(uri))
        {
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch(final IOException ex)
        {
            ex.printStackTrace();
        }

        // nothing to save if the image could not be decoded
        if(bitmap == null)
        {
            // Returning here leaves any earlier bg.png and the "newimage" flag as they were.
            return;
        }

        // scale the image down to the screen resolution if it is larger
        Point m = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(m);

        int width = m.x;
        int height = m.y;
        // Any image larger in either dimension is scaled and center-cropped to exactly the display
        // size. For example, on a 1080x1920 display an 800x3000 image exceeds only in height, yet
        // it still becomes 1080x1920. An image no larger in both dimensions is saved at its own
        // size.
        if(width < bitmap.getWidth() || height < bitmap.getHeight())
        {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        }

        // save the image to a file
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // flag the new image so listeners reload it
            SharedPreferences prefs = context.getSharedPreferences(Myapp.packageId, Context.MODE_PRIVATE);
            // The border-drawing activity's listener resets this flag to false after reacting.
            // Each save therefore changes the value and fires a new change event.
            prefs.edit().putBoolean("newimage", true).apply();
            out.close();
        } catch (IOException ef) {
            ef.printStackTrace();
        }
    }
    private void prepareLayout()
    {

    }
    private void closeActivity()
    {
        finish();
    }
    @Override
    public void onActivityResult(int requestType, int resultCode, Intent data) {
        // A cancelled chooser gives a result code other than RESULT_OK, so nothing is saved.
        if(requestType == 101 && resultCode == Activity.RESULT_OK && null != data)
        {
            saveBackgroundImage(data.getData(), this);
            prefs.edit().putBoolean("com.div.edgewallpaper", true).apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_background);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentActivity = this;
        prepareLayout();
        backy=findViewById(R.id.backy);
        backy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        prefs = getSharedPreferences(Myapp.packageId, Context.MODE_PRIVATE);
        mySwitch = findViewById(R.id.myswitch);
        imageSwitch = findViewById(R.id.switchImage);
        imageSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this));
        selectBgLayout = findViewById(R.id.layout_selectbg);
        selectBgLayout.setOnClickListener(new PickImageClickListener(this));
        // restore the switch state
        new MyUtils(this);
        // The ImageView toggle takes its starting state from "flash", not from "enableimage", and
        // MyUtils is constructed just before its pref is read.
        imageEnabled = MyUtils.pref.getBoolean("flash", false);
        int drawble;
        if (imageEnabled)
            drawble = R.drawable.presed;
        else
            drawble = R.drawable.unpresed;
        mySwitch.setImageResource(drawble);
        // The toggle's size is scaled from a 1080x1920 reference with integer division. For
        // example, on a 720x1280 screen it is 720*160/1080 = 106 by 1280*90/1920 = 60 pixels.
        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*160/1080, getResources().getDisplayMetrics().heightPixels*90/1920);
        mySwitch.setLayoutParams(switchParams);

        mySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the drawable, "enableimage" and imageEnabled together. The new
                // state is committed to "flash" so the next onCreate shows the matching drawable.
                if (imageEnabled) {
                    mySwitch.setImageResource(R.drawable.unpresed);
                    prefs.edit().putBoolean("enableimage", false).apply();
                    imageEnabled = false;
                } else {
                    mySwitch.setImageResource(R.drawable.presed);
                    prefs.edit().putBoolean("enableimage", true).apply();
                    imageEnabled = true;
                }
                MyUtils.editor.putBoolean("flash", imageEnabled);
                MyUtils.editor.commit();
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        closeActivity();
    }
    @Override
    public void onDestroy()
    {

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Resyncs the SwitchCompat, since the ImageView toggle may have changed "enableimage". If
        // the checked state changes, its listener writes the same value back.
        imageSwitch.setChecked(prefs.getBoolean("enableimage", false));
    }
}
