package com.alrofen.double_camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/**
 * The camera device for the tests: a picture is a real JPEG at the set picture size, green from
 * the back camera, and from the front camera blue on its left half and yellow on its right; focus
 * answers at once with focusOk; a picture stops the preview, as on a phone, and with refuse set
 * it throws instead; zoom is supported up to maxZoom when that is above 0.
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    public static final int BACK = Color.GREEN;
    public static final int FRONT_LEFT = Color.BLUE;
    public static final int FRONT_RIGHT = Color.YELLOW;
    public static boolean focusOk = true;
    public static boolean brokenBack;
    public static boolean refuse;
    public static int maxZoom;

    @RealObject
    private Camera camera;

    public static void reset() {
        focusOk = true;
        brokenBack = false;
        refuse = false;
        maxZoom = 0;
    }

    /**
     * Reads ShadowCamera's private "id" field. 0 is the back camera, and any other id is the
     * front.
     */
    public int id() {
        return ReflectionHelpers.getField(this, "id");
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        // Zoom keys are added only when maxZoom is above 0 and the parameters don't already
        // support zoom.
        if (maxZoom > 0 && !parameters.isZoomSupported()) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", maxZoom);
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        // Answers synchronously, inside the autoFocus call.
        callback.onAutoFocus(focusOk, camera);
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Throws before any callback, so neither shutter nor jpeg runs.
        if (refuse) throw new RuntimeException("takePicture failed");
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (id() == 0) {
            picture.eraseColor(BACK);
        } else {
            picture.eraseColor(FRONT_LEFT);
            Paint paint = new Paint();
            paint.setColor(FRONT_RIGHT);
            // Paints the right half, from width / 2 to the full width.
            new Canvas(picture).drawRect(size.width / 2f, 0, size.width, size.height, paint);
        }
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // Order as on a phone: shutter, then the preview stops, then the jpeg callback. The app
        // must restart the preview itself.
        if (shutter != null) shutter.onShutter();
        stopPreview();
        // Only the back camera's data is broken. The front shot stays a valid JPEG.
        jpeg.onPictureTaken(id() == 0 && brokenBack ? new byte[] {1, 2, 3} : out.toByteArray(), camera);
    }
}
