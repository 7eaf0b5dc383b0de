/*
 * Runs a live wallpaper whose engine draws, on every frame, a rotating four-colour border and an
 * optional centred background image, all taken from shared preferences. After each drawn frame the
 * engine posts itself back to its Handler, so drawing repeats while the wallpaper is visible and
 * its surface exists. The visibility and surface callbacks cancel any pending frame before posting
 * a new one, which keeps a single loop running. A preference change rebuilds the gradient and the
 * border path. A surface change first records the portrait-oriented size that both of them depend
 * on.
 */
package com.talnevio.edgeborderlightingwaves.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;

import com.talnevio.edgeborderlightingwaves.Myapp;
import com.talnevio.edgeborderlightingwaves.R;

import java.io.File;

/**
 * Live wallpaper drawing the border that SampleActivity previews, from the same preferences, on
 * the wallpaper's surface. Each time the wallpaper becomes visible the border grows in over 1s
 * after a 300ms delay, and it widens from the lock screen thickness to the normal thickness after
 * unlocking.
 */
public class CornerWallpaperService extends WallpaperService
{
    @Override
    public Engine onCreateEngine()
    {
        return new CornerEngine();
    }

    /**
     * The engine is its own frame Runnable, so handler.removeCallbacks(this) cancels exactly this
     * engine's pending frame.
     */
    class CornerEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener, Runnable
    {
        /**
         * Built with the no-argument constructor, so frames run on the looper of the thread that
         * creates the engine.
         */
        Handler handler = new Handler();
        SharedPreferences prefs;
        SurfaceHolder surfaceHolder;
        /**
         * visible and a non-null surfaceHolder together gate run(); while instantFade is set, an
         * unlocked screen gets the full normal thickness until the next visibility change.
         */
        boolean visible, landscape, keyguardLocked, instantFade;
        /**
         * System.nanoTime values: the base marks when the wallpaper became visible, and the start
         * marks when an unlock was seen, with 0 meaning none yet.
         */
        long animationBaseTime, animationStartTime;
        int screenWidth, screenHeight;
        float thickness, lockScreenThickness, animationSpeed;
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * It is drawn after the stroke with the inverse clip path, so it paints black everything
         * outside the border path, including the stroke's outer half.
         */
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path borderPath, clipPath;
        SweepGradient sweepGradient;
        Bitmap backgroundBitmap;

        @Override
        public void onCreate(SurfaceHolder holder)
        {
            super.onCreate(holder);
            strokePaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(getResources().getColor(R.color.black));
            // This is the file named by Myapp.packageId; once the listener is registered, every
            // later change re-reads the settings.
            prefs = getSharedPreferences(Myapp.packageId, Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy()
        {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            // Without this, a frame that was already posted could still run after destruction.
            handler.removeCallbacks(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // a saved image is flagged once; reset the flag, as SampleActivity does, and reload
            if("newimage".equals(key) && prefs.getBoolean("newimage", false))
            {
                // Writing false raises one more callback for the same key, which then fails the
                // getBoolean check, so the image reloads only once per save.
                prefs.edit().putBoolean("newimage", false).apply();
                loadBackgroundImage();
            }
            // This runs for every key. Before the first surface change the sizes are 0, so the
            // gradient is centred at the origin until onSurfaceChanged calls this again.
            readPreferences();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            surfaceHolder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            surfaceHolder = holder;
            // in landscape the canvas is rotated, so the dimensions are kept in portrait terms
            landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // For example, a 2340x1080 landscape surface gives screenWidth 1080 and screenHeight
            // 2340, the same values as the 1080x2340 portrait surface.
            screenWidth = landscape ? height : width;
            screenHeight = landscape ? width : height;
            readPreferences();
            loadBackgroundImage();
            // Cancelling before posting keeps one pending frame, so repeated surface changes never
            // start parallel loops.
            handler.removeCallbacks(this);
            handler.post(this);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            // With the holder null, a frame that is already queued returns without drawing.
            surfaceHolder = null;
            handler.removeCallbacks(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            this.visible = visible;
            // Hiding only cancels; run() also refuses to repost while invisible, so the loop stays
            // stopped until the wallpaper shows again.
            handler.removeCallbacks(this);
            if(visible)
            {
                animationBaseTime = System.nanoTime();
                updateKeyguardState();
                // if locked, skip the fade transition after unlocking
                if(instantFade = keyguardLocked)
                {
                    // The assignment above sets instantFade to the lock state. So when the
                    // wallpaper shows while locked, the later unlock jumps straight to the normal
                    // thickness.
                    animationStartTime = 0L;
                }
                handler.post(this);
            }
        }

        /**
         * Reads the border settings and rebuilds the gradient and the border path.
         */
        void readPreferences()
        {
            thickness = prefs.getInt("thiknesssize", 20);
            lockScreenThickness = prefs.getInt("thiknesssizelockscreen", 20);
            animationSpeed = prefs.getInt("animationspeed", 20);
            // The centre uses integer halves of the portrait size, so 1080x2340 gives (540, 1170).
            // With null positions the four colours are spread evenly around the sweep.
            sweepGradient = new SweepGradient(screenWidth / 2, screenHeight / 2, new int[] {
                    prefs.getInt("color.1", Color.argb(255, 236, 243, 27)),
                    prefs.getInt("color.2", Color.argb(255, 42, 146, 65)),
                    prefs.getInt("color.3", Color.argb(255, 180, 6, 183)),
                    prefs.getInt("color.4", Color.argb(255, 38, 36, 122)) }, null);
            strokePaint.setShader(sweepGradient);
            rebuildBorderPath();
        }

        void loadBackgroundImage()
        {
            File file = new File(getFilesDir(), "bg.png");
            backgroundBitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }

        /**
         * Called on show and on every frame, it records the time only on the locked-to-unlocked
         * transition, so later frames do not restart the fade.
         */
        void updateKeyguardState()
        {
            if(((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode())
            {
                keyguardLocked = true;
            }
            else if(keyguardLocked)
            {
                // unlocked now: the fade to the normal thickness starts here
                keyguardLocked = false;
                animationStartTime = System.nanoTime();
            }
        }

        /**
         * Same shape as SampleActivity's: rounded corners one pixel beyond the screen, with the
         * notch in the top edge when enabled in portrait, and its inverse for the black fill.
         */
        void rebuildBorderPath()
        {
            boolean notch = !landscape && prefs.getBoolean("enablenotch", false);
            // with the notch, the top corners use a fifth of the stored curve
            float topRadius = prefs.getInt("curvetop", 70) / (notch ? 5f : 1f);
            float bottomRadius = prefs.getInt("curvebottom", 70);
            // The extra two pixels put the path one pixel past every edge. Trace for a 200x300
            // screen with both curves at 70: w 202, h 162, start (201, 69). The path then curves
            // to (131, -1), runs to (69, -1) and curves to (-1, 69). It goes down to (-1, 231),
            // through (69, 301) and (131, 301), and back up to (201, 69).
            float w = screenWidth + 1 + 1;
            float h = screenHeight + 1 + 1 - (topRadius + bottomRadius);

            borderPath = new Path();
            borderPath.moveTo(w - 1f, -1f + topRadius);
            borderPath.rQuadTo(0f, -topRadius, -topRadius, -topRadius);
            if(notch)
            {
                float notchHeight = prefs.getInt("notchheight", 50);
                float notchWidth = prefs.getInt("notchwidth", 100) * 2;
                float notchTopRadius = prefs.getInt("notchradiustop", 40);
                float notchBottomRadius = prefs.getInt("notchradiusbottom", 0);
                // This is the signed run of each straight top piece beside the notch. For example,
                // w 202, topRadius 14 (70 / 5), notchWidth 80 and notchTopRadius 40 give -(202 -
                // 28 - 80) / 2 + 40 = -7, so each piece runs 7 px left.
                float notchTop = -(w - (topRadius + topRadius) - notchWidth) / 2 + notchTopRadius;
                borderPath.rLineTo(notchTop, 0f);
                borderPath.rQuadTo(-notchTopRadius, 0f, -notchTopRadius, notchTopRadius);
                // The vertical moves down and back up cancel, so the path is on the top edge again
                // before the second side piece.
                borderPath.rLineTo(0f, notchHeight - notchTopRadius - notchBottomRadius);
                borderPath.rLineTo(-notchWidth + notchBottomRadius + notchBottomRadius, 0f);
                borderPath.rLineTo(0f, -notchHeight + notchTopRadius + notchBottomRadius);
                borderPath.rQuadTo(0f, -notchTopRadius, -notchTopRadius, -notchTopRadius);
                borderPath.rLineTo(notchTop, 0f);
            }
            else
            {
                borderPath.rLineTo(-(w - (topRadius + topRadius)), 0f);
            }
            borderPath.rQuadTo(-topRadius, 0f, -topRadius, topRadius);
            borderPath.rLineTo(0f, h);
            borderPath.rQuadTo(0f, bottomRadius, bottomRadius, bottomRadius);
            borderPath.rLineTo(w - (bottomRadius + bottomRadius), 0f);
            borderPath.rQuadTo(bottomRadius, 0f, bottomRadius, -bottomRadius);
            borderPath.rLineTo(0f, -h);
            borderPath.close();

            // The copy is taken after close(), so the inverse fill covers exactly the area outside
            // the finished border.
            clipPath = new Path(borderPath);
            clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        /**
         * Draws a frame and queues the next one while visible and while the surface exists.
         */
        @Override
        public void run()
        {
            // Returning here without posting is what ends the loop.
            if(!visible || surfaceHolder == null)
            {
                return;
            }
            try
            {
                // Polling every frame is how an unlock is noticed while the wallpaper is visible.
                updateKeyguardState();
                Canvas canvas = surfaceHolder.getSurface().lockHardwareCanvas();
                if(landscape)
                {
                    // Rotating -90 degrees and then shifting down by screenWidth maps a portrait
                    // point (x, y) to (y, screenWidth - x), so everything below draws in portrait
                    // coordinates.
                    Matrix rotationMatrix = new Matrix();
                    rotationMatrix.preRotate(-90);
                    rotationMatrix.postTranslate(0, screenWidth);
                    canvas.setMatrix(rotationMatrix);
                }

                // wait 300ms, then grow the border in over 1s with an overshoot
                int elapsed = (int) ((System.nanoTime() - (animationBaseTime + 300000000L)) / 1000000L);
                // elapsed is the number of milliseconds past the 300ms delay, and it is negative
                // during the delay. The fade lasts 120ms if the unlock came within 200ms of
                // showing, otherwise 500ms. For example, 250ms after a later unlock the fade is
                // 0.5, so lock 10 and normal 20 give 15. A start time of 0 makes the quotient
                // huge, so the fade is already 1.
                float keyguardFade = keyguardLocked ? 0F : instantFade ? 1F
                        : Math.min(1F, (System.nanoTime() - animationStartTime) / 1000000L
                        / ((animationStartTime - animationBaseTime) < 200000000L ? 120f : 500f));
                // The overshoot curve takes elapsed clamped to 0..1000ms: it gives 0 up to the end
                // of the delay, rises above 1 partway through, and is exactly 1 from 1s on.
                float currentThickness = (lockScreenThickness + (thickness - lockScreenThickness) * keyguardFade)
                        * new OvershootInterpolator().getInterpolation(Math.max(Math.min(elapsed, 1000), 0) / 1000f);

                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if(backgroundBitmap != null && prefs.getBoolean("enableimage", false))
                {
                    // Offsets use integer halves, so an image larger than the screen gets negative
                    // offsets and is cropped evenly on both sides.
                    canvas.drawBitmap(backgroundBitmap, (screenWidth - backgroundBitmap.getWidth()) / 2,
                            (screenHeight - backgroundBitmap.getHeight()) / 2, null);
                }

                Matrix m = new Matrix();
                // The angle in degrees is elapsed / (21 - animationSpeed)^1.3, turning about the
                // centre: speed 20 gives 1 degree per ms, and speed 1 about 1/49 degree per ms.
                m.preRotate((float) (elapsed / Math.pow(21f - animationSpeed, 1.3D)), screenWidth / 2, screenHeight / 2);
                sweepGradient.setLocalMatrix(m);
                strokePaint.setStrokeWidth(currentThickness);
                // A stroke width of 0 would draw a hairline, so the border is skipped while the
                // grow-in factor is zero.
                if(currentThickness > 0.001f)
                {
                    canvas.drawPath(borderPath, strokePaint);
                }
                // This is always drawn, with or without the border, so the corners and the notch
                // stay black.
                canvas.drawPath(clipPath, fillPaint);

                surfaceHolder.getSurface().unlockCanvasAndPost(canvas);
                handler.post(this);
            }
            catch(Exception ex)
            {
                // An exception skips the repost, so drawing stops until a visibility or surface
                // change posts a new frame.
                ex.printStackTrace();
            }
        }
    }
}
