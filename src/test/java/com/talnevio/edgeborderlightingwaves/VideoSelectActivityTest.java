/*
 * Tests the video grid. A tap copies the chosen raw video to Android/data/vid.mp4 on external
 * storage and, 700ms later, starts the system's live wallpaper change for VideoWallpaper. A tap
 * whose file cannot be written starts nothing. The delay is pinned by idling the main looper just
 * short of 700ms and then up to it.
 */
package com.talnevio.edgeborderlightingwaves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.dingmouren.videowallpaper.VideoWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectActivityTest {

    @Test
    public void tapCopiesThatVideoAndSetsItAsTheWallpaperAfterTheDelay() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Android/data/vid.mp4");
        video.getParentFile().mkdirs(); // as on a device
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid1);
        assertEquals(5, grid.getAdapter().getCount());

        // Position 3 must copy the video03 raw resource byte for byte.
        grid.performItemClick(null, 3, 3);
        try (InputStream raw = activity.getResources().openRawResource(R.raw.video03)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(video.toPath()));
        }
        // Idling 699ms and then 1ms more brackets the delay: nothing has started just before
        // 700ms, and the intent is there at exactly 700ms.
        ShadowLooper.idleMainLooper(699, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The extra must name VideoWallpaper in this package.
        assertEquals(new ComponentName(activity, VideoWallpaper.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void tapWhenTheVideoCannotBeWrittenSetsNoWallpaper() {
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid1);
        grid.performItemClick(null, 0, 0); // no Android/data folder to write into
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // After the failed copy, the latest dialog must be closed and no wallpaper intent started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
