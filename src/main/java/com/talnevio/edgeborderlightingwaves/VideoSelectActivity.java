/*
 * Shows the five bundled raw videos in a grid and, on a tap, copies the chosen one to a fixed file
 * under external storage and hands that file to VideoWallpaper. The copy runs inside the click
 * handler on the UI thread behind a non-cancelable progress dialog; 700 ms later a posted task
 * dismisses the dialog, sets the wallpaper and calls setVoiceNormal. Each pick overwrites the same
 * vid.mp4, and back navigation starts MainActivity.
 */
package com.talnevio.edgeborderlightingwaves;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dingmouren.videowallpaper.VideoWallpaper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoSelectActivity extends Activity {
    GridView videoGrid;
    ImageView backy;
    InputStream in;
    /**
     * Grid position n maps to videoIds[n]; the adapter and the click handler both index this
     * array.
     */
    int[] videoIds = {
            R.raw.video00,
            R.raw.video01,
            R.raw.video02,
            R.raw.video03,
            R.raw.video04
    };

    private VideoWallpaper mVideoWallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoGrid = findViewById(R.id.grid1);
        backy = findViewById(R.id.backy);
        backy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mVideoWallpaper = new VideoWallpaper();
        videoGrid.setAdapter(new Video_adapter(this, videoIds));

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {


                final ProgressDialog pd = new ProgressDialog(VideoSelectActivity.this);
                pd.setCancelable(false);
                pd.setMessage("Processing...");
                pd.show();

                in = getResources().openRawResource(videoIds[position]);

                // The destination is the same path every time, so a new pick replaces the previous
                // copy.
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Android/data/vid.mp4");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // nothing was copied, so no wallpaper is set
                    pd.dismiss();
                    try {
                        in.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }

                byte[] buff = new byte[1024];
                int read = 0;

                try {
                    // read returns -1 at end of stream, which ends the loop; each pass writes only
                    // the bytes actually read, so the last partial chunk is not padded.
                    while ((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }
                } catch (IOException e) {
                    // After a read or write error the streams are still closed in finally, and the
                    // wallpaper step below still runs with whatever was written.
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Handler handler = new Handler();
                // The copy has already finished when this is posted, so the delay only adds 700 ms
                // of dialog time before the wallpaper calls.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        pd.dismiss();


                        mVideoWallpaper.setToWallPaper(VideoSelectActivity.this, Environment.getExternalStorageDirectory() + "/Android/data/vid.mp4");
                        mVideoWallpaper.setVoiceNormal(VideoSelectActivity.this);
                    }
                }, 700);

            }
        });


    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity, then MainActivity is started.
        super.onBackPressed();
        startActivity(new Intent(VideoSelectActivity.this, MainActivity.class));
        finish();
    }
}
