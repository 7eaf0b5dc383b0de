/*
 * Stand-in for VideoWallpaper of the com.dingmouren.videowallpaper video live wallpaper library,
 * which the registries here do not serve. Written from this app's calls only: it keeps the chosen
 * video's path, opens the system's live wallpaper preview for itself, and its engine plays that
 * video in a loop on the wallpaper's surface, silent until setVoiceNormal is called.
 */
package com.dingmouren.videowallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class VideoWallpaper extends WallpaperService {
    static final String PREFS = "video_wallpaper";

    public void setToWallPaper(Context context, String path) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("path", path).apply();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoWallpaper.class));
        context.startActivity(intent);
    }

    public void setVoiceNormal(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("voice", true).apply();
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        MediaPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
            float volume = prefs.getBoolean("voice", false) ? 1f : 0f;
            player = new MediaPlayer();
            try {
                player.setSurface(holder.getSurface());
                player.setDataSource(prefs.getString("path", null));
                player.setLooping(true);
                player.setVolume(volume, volume);
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                onSurfaceDestroyed(holder);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player == null) {
                return;
            }
            if (visible) {
                player.start();
            } else {
                player.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
