/*
 * Shadows SurfaceView in tests so that every canvas the holder locks draws into one shared
 * 1000×1000 bitmap, letting a test read back the pixels the view rendered.
 */
package com.alrofen.double_camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** A SurfaceView whose holder's canvas draws into screen, for reading what the view drew. */
@Implements(SurfaceView.class)
public class CanvasSurface extends ShadowSurfaceView {
    public final Bitmap screen = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
    /**
     * Every lockCanvas call wraps the same bitmap, so each frame paints over the last one and the
     * bitmap holds the newest drawing.
     */
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            return new Canvas(screen);
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        // The same holder comes back on every call, so a test can cast it and fire surface
        // callbacks on the one the view uses.
        return holder;
    }
}
