package com.talnevio.edgeborderlightingwaves;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import java.io.File;

/**
 * Draws an animated sweep-gradient border around the screen on a SurfaceView. The border grows in
 * over 1s after a 300ms delay and widens from the lock screen thickness to the normal thickness
 * after unlocking.
 */
public class SampleActivity extends Activity implements SurfaceHolder.Callback
{
    /**
     * Most recently created instance of this activity.
     */
    public static Activity currentActivity;

    /**
     * Color matrices and color filter applied to the background image.
     */
    ColorMatrix imageMatrix, imageAdjustMatrix;
    ColorMatrixColorFilter imageColorFilter;

    /**
     * Time in nanoseconds when the animation was last started.
     */
    long animationBaseTime;

    /**
     * Time in nanoseconds when the keyguard was unlocked, start of the
     * fade-in transition.
     */
    long animationStartTime;

    /**
     * True if frames are currently being drawn.
     */
    boolean animating;

    /**
     * Speed of rotation of the gradient.
     */
    float animationSpeed;

    /**
     * Screen resolution.
     */
    int screenHeight, screenWidth;

    /**
     * True if the screen is in landscape orientation.
     */
    boolean landscape;

    /**
     * Flag indicating if we are currently in a locked screen.
     */
    boolean keyguardLocked;

    /**
     * Border thickness.
     */
    float thickness;

    /**
     * Lock screen border thickness.
     */
    float lockScreenThickness;

    /**
     * Angular offset of the gradient in degrees.
     */
    float sweepRotation;

    /**
     * Colors of the gradient.
     */
    int color1, color2, color3, color4;

    /**
     * Skips the fade transition after unlocking when set.
     */
    boolean instantFade;

    /**
     * Preferences controlling the border.
     */
    SharedPreferences prefs;

    /**
     * Paints used for the border, the area outside of it and the
     * background image.
     */
    Paint strokePaint, fillPaint, imagePaint;

    /**
     * Border outline path, with a notch when that option is enabled,
     * and its inverse used to fill the area outside the border.
     */
    Path borderPath, clipPath;

    /**
     * Gradient object used for coloring the border.
     */
    SweepGradient sweepGradient;

    /**
     * Bitmap containing user selected background image.
     */
    Bitmap backgroundBitmap;

    /**
     * Drawing canvas.
     */
    Canvas canvas;

    /**
     * Handler running the drawing and loading tasks.
     */
    Handler handler;

    /**
     * Listener for preference changes.
     */
    PreferenceChangeListener prefsListener;

    /**
     * View for displaying this surface.
     */
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    /**
     * Runnables for running different tasks inside the
     * handler.
     */
    Runnable drawRunnable = new DrawFrameTask();
    Runnable loadBackgroundRunnable = new LoadBackgroundTask();

    /**
     * Handles preference changes.
     */
    class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        SampleActivity activity;

        public PreferenceChangeListener(SampleActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key)
        {
            if(key.equals("enablenotch")
                    || key.equals("curvetop")
                    || key.equals("curvebottom")
                    || key.equals("notchwidth")
                    || key.equals("notchheight")
                    || key.equals("notchradiustop")
                    || key.equals("notchradiusbottom")
                    || key.equals("notchfullnessbottom"))
            {
                synchronized(this)
                {
                    activity.rebuildBorderPath();
                }
            }
            else if(key.equals("newimage") && activity.prefs.getBoolean("newimage", false))
            {
                // Resetting the flag fires this listener again with "newimage" false, which falls
                // to the last branch, so each saved image causes exactly one reload.
                activity.prefs.edit().putBoolean("newimage", false).apply();
                // Removing first keeps at most one load pending when several saves arrive before
                // the handler runs.
                activity.handler.removeCallbacks(activity.loadBackgroundRunnable);
                activity.handler.post(activity.loadBackgroundRunnable);
            }
            else if(key.equals("thiknesssize"))
            {
                activity.thickness = sharedPreferences.getInt("thiknesssize", 20);
            }
            else if(key.equals("thiknesssizelockscreen"))
            {
                activity.lockScreenThickness = sharedPreferences.getInt("thiknesssizelockscreen", 20);
            }
            else if(key.equals("animationspeed"))
            {
                activity.animationSpeed = sharedPreferences.getInt("animationspeed", 10);
            }
            else if(key.equals("color.1"))
            {
                activity.color1 = sharedPreferences.getInt("color.1", Color.argb(255, 236, 243, 27));
                activity.updateSweepGradient();
            }
            else if(key.equals("color.2"))
            {
                activity.color2 = sharedPreferences.getInt("color.2", Color.argb(255, 42, 146, 65));
                activity.updateSweepGradient();
            }
            else if(key.equals("color.3"))
            {
                activity.color3 = sharedPreferences.getInt("color.3", Color.argb(255, 180, 6, 183));
                activity.updateSweepGradient();
            }
            else if(key.equals("color.4"))
            {
                activity.color4 = sharedPreferences.getInt("color.4", Color.argb(255, 38, 36, 122));
                activity.updateSweepGradient();
            }
            else
            {
                // Every other key, including the "newimage" reset, rebuilds the gradient.
                activity.updateSweepGradient();
            }
        }
    }

    private void prepareWindow()
    {
    }

    private void closeActivity()
    {
        finish();
    }

    /**
     * Starts or stops the animation.
     *
     * @param enabled <code>true</code> to enable animation.
     */
    public final void setAnimating(boolean enabled)
    {
        // Stores the new state and branches on it in one step.
        if(animating = enabled)
        {
            // start base time is the current time
            animationBaseTime = System.nanoTime();

            // check the state of the keyguard before starting animation
            updateKeyguardState();

            // if locked, skip the fade transition after unlocking
            if(instantFade = keyguardLocked)
            {
                animationStartTime = 0L;
            }

            // queue the first drawing task
            handler.post(drawRunnable);
        }
        else
        {
            // stop drawing
            handler.removeCallbacks(drawRunnable);
        }
    }

    /* ********************************************************************
     * The following methods handle general timed tasks like loading
     * images, updating keyguard state and updating animations.
     * ********************************************************************/

    /**
     * Loads the background image.
     */
    class LoadBackgroundTask implements Runnable
    {

        @Override
        public void run()
        {
            loadBackgroundImage();
        }
    }

    /**
     * Loads the image if there is any or sets it to null.
     */
    public void loadBackgroundImage()
    {
        // Reads bg.png, the file SetBackgroundActivity writes. Runs on the handler's looper,
        // between frames.
        Context context = getApplicationContext();

        if(new File(context.getFilesDir() + File.separator + "bg.png").exists())
        {
            backgroundBitmap = BitmapFactory.decodeFile(context.getFilesDir()+ File.separator + "bg.png");
        }
        else
        {
            backgroundBitmap = null;
        }
    }

    /**
     * Timed task for drawing frames of the animation.
     */
    class DrawFrameTask implements Runnable
    {
        @Override
        public void run()
        {
            drawFrame();
        }
    }

    /**
     * Draws a frame of the animation if drawing is currently enabled.
     */
    public void drawFrame()
    {
        int elapsed;
        int opacity;
        float keyguardFade;
        float currentThickness;

        try
        {
            // draw the frame only if we are not currently paused
            if(animating)
            {
                // update locked screen state
                updateKeyguardState();

                // lock the canvas so we can change matrices
                canvas = surfaceHolder.getSurface().lockHardwareCanvas();

                // if we are currently in a landscape orientation, rotate canvas
                if(landscape)
                {
                    // The path is built in portrait coordinates. After rotating -90 and shifting
                    // by screenWidth (the surface height here), portrait point (x, y) lands at
                    // surface (y, screenWidth - x).
                    Matrix rotationMatrix = new Matrix();
                    rotationMatrix.preRotate(-90);
                    rotationMatrix.postTranslate(0, screenWidth);
                    canvas.setMatrix(rotationMatrix);
                }

                // wait for a 300ms before starting the 1s fade since now
                elapsed = (int) ((System.nanoTime() - (animationBaseTime + 300000000L)) / 1000000L);
                // Clamped to 0..1000 and used as grow-in progress; 800ms after start gives 500.
                opacity = Math.max(Math.min(elapsed, 1000), 0);

                // if we are currently in a locked screen, only the lock screen thickness is used
                if(keyguardLocked)
                {
                    keyguardFade = 0F;
                }
                else
                {
                    // An unlock within 200ms of the base time fades over 120ms, otherwise over
                    // 500ms. For example, 250ms after a slow unlock gives 0.5.
                    keyguardFade = instantFade ? 1F : Math.min(1F, ((animationStartTime - animationBaseTime) < 200000000L
                            ? (System.nanoTime() - animationStartTime) / 1000000L / 120f
                            : (System.nanoTime() - animationStartTime) / 1000000L / 500f));
                }

                // this is the final border thickness, interpolate using opacity and apply an overshoot interpolator on it
                currentThickness = lockScreenThickness
                        + ((thickness - lockScreenThickness) * keyguardFade);
                // Progress 0 yields 0, so the border is absent during the delay. Near the end the
                // overshoot pushes thickness past the target before it settles at 1.
                currentThickness *= (new OvershootInterpolator().getInterpolation(opacity / 1000f));

                // clean the canvas
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // draw the image if we have something loaded
                if(backgroundBitmap != null) {
                    if(prefs.getBoolean("enableimage", false)) {
                        // Centres the bitmap using integer division. A bitmap larger than the
                        // screen gets a negative offset and is cropped evenly on both sides.
                        float left = (screenWidth - backgroundBitmap.getWidth()) / 2;
                        float top = (screenHeight - backgroundBitmap.getHeight()) / 2;
                        // apply the image color filter
                        imageMatrix.postConcat(new ColorMatrix(imageAdjustMatrix));
                        imagePaint.setColorFilter(new ColorMatrixColorFilter(imageMatrix));

                        // finally, Draw background image on the canvas
                        canvas.drawBitmap(backgroundBitmap, left, top, imagePaint);
                    }
                }

                // calculate the gradient rotation offset and rotate it
                sweepRotation = (float) (elapsed / Math.pow(21f - animationSpeed, 1.3D));
                Matrix m = new Matrix();
                // Rotates around the same centre the gradient was built with in
                // updateSweepGradient.
                m.preRotate(sweepRotation, screenWidth / 2, screenHeight / 2);
                sweepGradient.setLocalMatrix(m);

                // finally, set final thickness to the border paint and draw it
                strokePaint.setStrokeWidth(currentThickness);
                // A stroke width of 0 draws a hairline, so a vanished border is skipped instead of
                // stroked.
                if(currentThickness > 0.001f)
                {
                    canvas.drawPath(borderPath, strokePaint);
                }

                // fill the outside of the border to black
                canvas.drawPath(clipPath, fillPaint);

                // release the canvas and re-queue the draw task
                surfaceHolder.getSurface().unlockCanvasAndPost(canvas);
                // Only reached when drawing succeeded. Any exception above skips this re-post and
                // stops the chain until surfaceCreated or setAnimating posts again.
                handler.post(drawRunnable);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the keyguard locked state and records the time of
     * unlocking.
     */
    public void updateKeyguardState()
    {
        // True while the lock screen is showing.
        boolean result = ((KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE))
                .inKeyguardRestrictedInputMode();

        // update state and time
        if(result)
        {
            // we are currently locked
            keyguardLocked = true;
        }
        else if(keyguardLocked)
        {
            // we are no longer locked, update state and indicate it
            keyguardLocked = false;
            // The unlock time is taken only on a locked-to-unlocked transition, which drives the
            // fade in drawFrame.
            animationStartTime = System.nanoTime();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        currentActivity = this;
        prepareWindow();

        try {
            // obtain references to SurfaceView for this activity to draw on
            surfaceView = findViewById(R.id.surfaceView);
            surfaceHolder = surfaceView.getHolder();

            // receive notifications of creation, destruction etc.
            surfaceHolder.addCallback(this);

            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Same preference file SetBackgroundActivity writes, so this listener sees "newimage"
            // and "enableimage" changes.
            prefs = getSharedPreferences(Myapp.packageId, Context.MODE_PRIVATE);
            // SharedPreferences keeps listeners weakly, so the field reference keeps this one
            // registered.
            prefs.registerOnSharedPreferenceChangeListener(prefsListener = new PreferenceChangeListener(this));

            // read values from preferences
            thickness = prefs.getInt("thiknesssize", 20);
            lockScreenThickness = prefs.getInt("thiknesssizelockscreen", 20);
            animationSpeed = prefs.getInt("animationspeed", 20);
            color1 = prefs.getInt("color.1", Color.argb(255, 236, 243, 27));
            color2 = prefs.getInt("color.2", Color.argb(255, 42, 146, 65));
            color3 = prefs.getInt("color.3", Color.argb(255, 180, 6, 183));
            color4 = prefs.getInt("color.4", Color.argb(255, 38, 36, 122));

            // create a new paint and handler and start drawing
            strokePaint = new Paint();
            // Created on the main thread, so drawing and image loading run on the UI looper.
            handler = new Handler();
            // The posted first frame runs only after onCreate returns, so the path and gradient
            // built below already exist by then.
            setAnimating(true);

            // attempt to generate the border path and update the gradient
            rebuildBorderPath();
            updateSweepGradient();
        }catch(Exception e){
            e.printStackTrace();
        }
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDestroy();
    }

    /* ********************************************************************
     * The following methods handle surface events like creating, destroying,
     * rotating and resizing the canvas.
     * ********************************************************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // in landscape the canvas is rotated, so swap the dimensions
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Dimensions are kept in portrait terms, matching the canvas rotation in drawFrame.
            screenWidth = height;
            screenHeight = width;
            landscape = true;
        }
        else
        {
            screenWidth = width;
            screenHeight = height;
            landscape = false;
        }
        // create a paint that fills the area outside the border
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.black));
        // update border paint
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.white));

        imagePaint = new Paint();
        imagePaint.setColor(getResources().getColor(R.color.white));

        // and reset the image color filter at the same time
        imageMatrix = new ColorMatrix();
        imageAdjustMatrix = new ColorMatrix();
        imageMatrix.postConcat(imageAdjustMatrix);
        imageColorFilter = new ColorMatrixColorFilter(imageMatrix);
        imagePaint.setColorFilter(imageColorFilter);

        // Update the shader so it has new resolution information and rebuild the
        // shape path to contain new resolution
        updateSweepGradient();
        rebuildBorderPath();

        // enqueue the task for loading the background bitmap from file
        handler.post(loadBackgroundRunnable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        handler.post(drawRunnable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the frame chain, since locking a destroyed surface fails.
        handler.removeCallbacks(drawRunnable);
    }

    /**
     * Creates a new gradient with a new four colors depending on
     * the state of preferences.
     */
    private void updateSweepGradient()
    {
        // Null positions space the four colours evenly. There is no closing colour, so the
        // gradient jumps from color4 back to color1 at the start angle.
        sweepGradient = new SweepGradient(screenWidth / 2,
                screenHeight / 2,
                new int[] { color1, color2, color3, color4 },
                null);
        strokePaint.setShader(sweepGradient);
    }

    /**
     * This method builds a path object that matches the border shape defined
     * by the preferences, and its inverse used for filling.
     */
    private void rebuildBorderPath()
    {
        // corner radii
        float topRadius = prefs.getInt("curvetop", 70);
        float bottomRadius = prefs.getInt("curvebottom", 70);

        // fetch preference values defining notch parameters
        float notchHeight = prefs.getInt("notchheight", 50);
        // The stored notch width is doubled; 100 gives 200 pixels.
        float notchWidth = prefs.getInt("notchwidth", 100) * 2;
        float notchTopRadius = prefs.getInt("notchradiustop", 40);
        float notchBottomRadius = prefs.getInt("notchradiusbottom", 0);

        // outer dimensions, one pixel beyond the screen on each side
        float w = screenWidth + 1 + 1;
        float h = screenHeight + 1 + 1;
        // Length of the straight top edge between the corners; on a 1080-wide screen with radius
        // 70, w = 1082 and this is 942.
        float topSpan = w - (topRadius + topRadius);
        float notchOffset = (topSpan - notchWidth) / 2;
        prefs.getInt("notchfullnessbottom", 25);

        // begin defining the shape at the top right corner
        borderPath = new Path();
        // Starts at the right edge just below the top-right corner. The shape then runs
        // counter-clockwise in screen terms and returns to this point.
        borderPath.moveTo(w - 1f, -1f + topRadius);
        float negTopRadius = -topRadius;
        borderPath.rQuadTo(0f, negTopRadius, negTopRadius, negTopRadius);

        // if we have notch curve thing enabled..
        if(!landscape && prefs.getBoolean("enablenotch", false))
        {
            // With the notch, the top corners use a fifth of the stored curve; 70 gives 14.
            topRadius = prefs.getInt("curvetop", 70) / 5f;
            bottomRadius = prefs.getInt("curvebottom", 70);
            notchHeight = prefs.getInt("notchheight", 50);
            notchWidth = prefs.getInt("notchwidth", 100) * 2;
            notchTopRadius = prefs.getInt("notchradiustop", 40);
            notchBottomRadius = prefs.getInt("notchradiusbottom", 0);
            // outer screen dimensions
            w = screenWidth + 1 + 1;
            h = screenHeight + 1 + 1;
            // Straight length on each side of the notch. With w = 1082, radius 14 and width 200,
            // this is (1082 - 28 - 200) / 2 = 427.
            notchOffset = (w - (topRadius + topRadius) - notchWidth) / 2;
            prefs.getInt("notchfullnessbottom", 25);

            borderPath = new Path();
            borderPath.moveTo(w - 1f, -1f + topRadius);
            negTopRadius = -topRadius;
            borderPath.rQuadTo(0f, negTopRadius, negTopRadius, negTopRadius);

            // top edge up to the notch, then around the notch
            float notchTop = -notchOffset + notchTopRadius;
            borderPath.rLineTo(notchTop, 0f);
            float negNotchTopRadius = -notchTopRadius;
            // Rounds from the top edge down into the notch; the matching curve below rounds back
            // up on the far side.
            borderPath.rQuadTo(negNotchTopRadius, 0f, negNotchTopRadius, notchTopRadius);
            borderPath.rLineTo(0f, notchHeight - notchTopRadius - notchBottomRadius);
            borderPath.rLineTo(-notchWidth + notchBottomRadius + notchBottomRadius, 0f);
            borderPath.rLineTo(0f, -notchHeight + notchTopRadius + notchBottomRadius);
            borderPath.rQuadTo(0f, negNotchTopRadius, negNotchTopRadius, negNotchTopRadius);
            borderPath.rLineTo(notchTop, 0f);
            borderPath.rQuadTo(negTopRadius, 0f, negTopRadius, topRadius);

            h -= topRadius + bottomRadius;
            borderPath.rLineTo(0f, h);
            borderPath.rQuadTo(0f, bottomRadius, bottomRadius, bottomRadius);
            borderPath.rLineTo(w - (bottomRadius + bottomRadius), 0f);
            borderPath.rQuadTo(bottomRadius, 0f, bottomRadius, -bottomRadius);
            borderPath.rLineTo(0f, -h);

            borderPath.close();

            // final clipping path, invert of the border paint path
            clipPath = new Path(borderPath);
            clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            // the notch shape is complete
            return;
        }

        // end the shape...
        borderPath.rLineTo(-topSpan, 0f);
        borderPath.rQuadTo(negTopRadius, 0f, negTopRadius, topRadius);

        // The remaining straight length of the side edges after both corners.
        h -= topRadius + bottomRadius;
        borderPath.rLineTo(0f, h);
        borderPath.rQuadTo(0f, bottomRadius, bottomRadius, bottomRadius);
        borderPath.rLineTo(w - (bottomRadius + bottomRadius), 0f);
        borderPath.rQuadTo(bottomRadius, 0f, bottomRadius, -bottomRadius);
        borderPath.rLineTo(0f, -h);

        borderPath.close();

        // final clipping path, invert of the border paint path
        clipPath = new Path(borderPath);
        // An inverse fill covers everything outside the shape, used as the black mask in
        // drawFrame.
        clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }
}
