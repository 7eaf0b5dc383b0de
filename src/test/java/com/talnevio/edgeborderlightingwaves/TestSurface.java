/*
 * An ImageReader receives the frames posted to its Surface, and a reflection proxy hands that
 * Surface to the drawing code. nextFrame turns the oldest pending image into a Bitmap, so each
 * draw is read with one nextFrame call.
 */
package com.talnevio.edgeborderlightingwaves;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

/**
 * A real Surface that the drawing code can lock, behind a SurfaceHolder that only hands it out
 * (Robolectric's own holders give none), and the pixels of each frame posted to it. Needs
 * Robolectric's native graphics.
 */
public class TestSurface {
    final ImageReader reader;
    public final SurfaceHolder holder;

    public TestSurface(int width, int height) {
        // The reader holds at most two images, so frames are read back one per draw rather than
        // left to pile up.
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Every method other than getSurface returns null, so the code under test may only call
        // getSurface; any method with a primitive return type would fail on that null.
        holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? reader.getSurface() : null);
    }

    /**
     * The next frame posted to the surface. Red and blue may come swapped on some machines, so
     * tests use colours that have both equal.
     */
    public Bitmap nextFrame() {
        // Closing the image gives its slot back to the reader.
        try (Image image = reader.acquireNextImage()) {
            Bitmap frame = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            // Copies the first plane's RGBA bytes straight into the bitmap.
            frame.copyPixelsFromBuffer(image.getPlanes()[0].getBuffer());
            return frame;
        }
    }
}
