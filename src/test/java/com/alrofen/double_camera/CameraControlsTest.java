/*
 * Robolectric tests that drive the camera screen's controls on a fake phone with a back and a
 * front camera, using the shared TestPhone helpers. Each test opens the screen, acts through
 * clicks, key events or hand-built MotionEvents, and checks the DualCameraView's state or the fake
 * Camera's parameters. Several tests then reopen the screen to check that a choice was stored. The
 * CanvasSurface shadow lets the preview test read the pixels the view drew, and JpegCamera's
 * static fields set how the fake camera behaves.
 */
package com.alrofen.double_camera;

import static com.alrofen.double_camera.TestPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import app.camera.DualCameraView;
import app.ui.model.FrameConfig;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Preview, camera switch, flash, zoom, frames, gestures and focus on the camera screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JpegCamera.class, CanvasSurface.class}, qualifiers = "w640dp-h960dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraControlsTest {

    @Before
    public void setUp() {
        // Some tests change JpegCamera's static fields, such as maxZoom and focusOk, so reset runs
        // first and each test starts from the same camera.
        JpegCamera.reset();
        AppStart.addCameras();
        grantPermissions();
        // Picasso keeps its instance in a static field, so clearing it makes the next load build a
        // fresh one for this test's application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    // Returns the drawable resource id an ImageButton was given, read through its Robolectric
    // shadow, so a test can tell which icon a button shows.
    private static int image(CameraActivity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A touch with one pointer per x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Integer division pairs the values, so an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the pair order, so the first pair is pointer 0 and the second is
            // pointer 1.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state, button state, device, edge flags,
        // source and flags are all 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // Pointer index 1 goes into the action's index bits, so this action means the second finger
    // went down rather than the first.
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers put down at the first x1, y1, x2, y2, moved through the others and lifted. */
    private static void twoFingers(View view, float[]... points) {
        float[] p = points[0];
        // The first finger goes down alone with one pointer, then the second joins with both
        // pointers, as Android reports a two-finger touch.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, p[0], p[1]));
        view.dispatchTouchEvent(touch(SECOND_DOWN, p));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, points[i]));
        }
        // Both fingers are lifted at the last positions: the second first, then the first alone
        // with ACTION_UP.
        p = points[points.length - 1];
        view.dispatchTouchEvent(touch(SECOND_UP, p));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, p[0], p[1]));
    }

    /** Second finger 200 px right of the first at (200, 300), turned by the angles in degrees. */
    private static void twist(View view, double... degrees) {
        // One more point set than angles: entry 0 is the starting pair and each later entry is one
        // move.
        float[][] points = new float[degrees.length + 1][];
        points[0] = new float[] {200, 300, 400, 300};
        double angle = 0;
        for (int i = 0; i < degrees.length; i++) {
            // Angles add up, so twist(view, 0.6, 0.6) ends 1.2 degrees from the start.
            angle += Math.toRadians(degrees[i]);
            // The first finger stays at (200, 300) while the second circles it at radius 200; with
            // 10 degrees it sits near (396.96, 334.73), and since screen y grows downward the turn
            // is clockwise.
            points[i + 1] = new float[] {200, 300,
                    (float) (200 + 200 * Math.cos(angle)), (float) (300 + 200 * Math.sin(angle))};
        }
        twoFingers(view, points);
    }

    @Test
    public void previewFrameDrawsBackThenMaskedFrontAndRotatedFrame() {
        CameraActivity camera = openCamera().get();
        DualCameraView view = camera.cameraController;
        // Rotation is set before the surface change so the first drawn frame already shows the
        // frame turned a quarter.
        view.setFrameRotation(90);
        ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).emitSurfaceChanged(0, view.getWidth(), view.getHeight());
        // an NV21 frame of one colour: Y 145, U 54, V 34 is green
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // The first 640×480 bytes are the Y plane at 145; after that the NV21 chroma
            // alternates, with even indices (V) at 34 and odd ones (U) at 54.
            nv21[i] = (byte) (i < 640 * 480 ? 145 : i % 2 == 0 ? 34 : 54);
        }
        ((ShadowCamera) Shadow.extract(device(camera))).invokePreviewCallback(nv21);

        // The pixels the view drew through its holder's canvas, as captured by the CanvasSurface
        // shadow.
        Bitmap screen = ((CanvasSurface) Shadow.extract(view)).screen;
        int cx = (int) (view.getFrontViewX() + view.getFrontViewW() / 2);
        int cy = (int) (view.getFrontViewY() + view.getFrontViewH() / 2);
        int halfW = (int) (view.getFrontViewW() / 2);
        int halfH = (int) (view.getFrontViewH() / 2);
        // A point near the corner lies outside the front view, so it shows the back preview's
        // green.
        assertTrue(near(Color.GREEN, screen.getPixel(5, 5)));
        assertTrue(near(Color.rgb(30, 150, 150), screen.getPixel(cx, cy)));
        // turned a quarter: the portrait frame lies across, its border left of the centre
        assertTrue(near(Color.rgb(220, 30, 30), screen.getPixel(cx - halfH + 2, cy)));
        // Once turned, the frame reaches only halfW above the centre, so 4 px beyond that lies
        // outside it and shows the back preview.
        assertTrue(near(Color.GREEN, screen.getPixel(cx, cy - halfW - 4)));
    }

    @Test
    public void switchButtonAndLongVolumePressFlipTheCameraAndTheChoiceIsKept() {
        CameraActivity camera = openCamera().get();
        // Passing a string id means click finds the button by its text rather than by a view id.
        click(camera, R.string.switch_camera);
        assertEquals(1, camera.cameraController.getCameraId());
        assertEquals(string(R.string.front_camera_first), toast());

        // A second screen is opened to check that the front-first choice was stored and that the
        // front camera was the one opened.
        camera = openCamera().get();
        assertEquals(1, camera.cameraController.getCameraId());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        camera.dispatchKeyEvent(down);
        // A repeat marked FLAG_LONG_PRESS 600 ms after the press makes this a long press, which
        // switches the camera instead of shooting.
        camera.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1, KeyEvent.FLAG_LONG_PRESS));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, camera.cameraController.getCameraId());
        assertEquals(string(R.string.back_camera_first), toast());
        // A long press must not also start a shot.
        assertFalse(camera.cameraController.isBusy());
    }

    @Test
    public void flashButtonTogglesTheFlashAndTheChoiceIsKept() {
        CameraActivity camera = openCamera().get();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device(camera).getParameters().getFlashMode());
        click(camera, R.id.flash_btn);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device(camera).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, image(camera, R.id.flash_btn));

        // The reopened screen must reopen with the flash on and its icon to match.
        camera = openCamera().get();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device(camera).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, image(camera, R.id.flash_btn));
        click(camera, R.id.flash_btn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device(camera).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, image(camera, R.id.flash_btn));
    }

    @Test
    public void zoomButtonsStepWithinRangeAndRepeatWhileHeld() {
        JpegCamera.maxZoom = 2;
        CameraActivity camera = openCamera().get();
        // Four steps against a maximum of 2 check that zoom stops at the top, and three steps down
        // check that it stops at 0.
        for (int i = 0; i < 4; i++) click(camera, R.id.zoom_in);
        assertEquals(2, device(camera).getParameters().getZoom());
        for (int i = 0; i < 3; i++) click(camera, R.id.zoom_out);
        assertEquals(0, device(camera).getParameters().getZoom());

        View zoomIn = camera.findViewById(R.id.zoom_in);
        zoomIn.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        // Holding zoom_in takes one step within 150 ms and another within a further 100 ms, so the
        // step repeats while the finger stays down.
        idleFor(150);
        assertEquals(1, device(camera).getParameters().getZoom());
        idleFor(100);
        assertEquals(2, device(camera).getParameters().getZoom());
        // ACTION_CANCEL ends the hold; the 500 ms wait after zooming out shows the repeat has
        // stopped, since zoom would otherwise climb again.
        zoomIn.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 5));
        for (int i = 0; i < 2; i++) click(camera, R.id.zoom_out);
        idleFor(500);
        assertEquals(0, device(camera).getParameters().getZoom());
    }

    @Test
    public void frameListShowsFramesInOrderAndAChosenFrameIsAppliedAndKept() throws Exception {
        CameraActivity camera = openCamera().get();
        DualCameraView view = camera.cameraController;
        ListView list = camera.findViewById(R.id.frame_list);
        click(camera, R.id.frame_switch);
        // A short idle lets the list layout finish before isShown is checked.
        idleFor(20);
        assertTrue(list.isShown());
        assertEquals(R.drawable.frame_switch_on, image(camera, R.id.frame_switch));
        assertEquals("frames/1/icon.png", ((FrameConfig) list.getItemAtPosition(0)).iconPath);
        assertEquals("frames/2/icon.png", ((FrameConfig) list.getItemAtPosition(1)).iconPath);
        ImageView icon = list.getChildAt(1).findViewById(R.id.frame_view);
        // Icons load asynchronously, so the test waits until the second row shows a decoded bitmap
        // whose corner pixel has the expected colour.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && near(Color.rgb(30, 90, 220), ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5)));

        // The front view is moved off centre first so the check below can tell that choosing a
        // frame keeps the centre where it was.
        view.setFrontViewX(50);
        float cx = view.getFrontViewX() + view.getFrontViewW() / 2;
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(4 / 3f, view.getFrontViewW() / view.getFrontViewH(), 0.05);
        assertEquals(cx, view.getFrontViewX() + view.getFrontViewW() / 2, 1);
        // Clicking the same row again is expected to leave the front view centred horizontally.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals((view.getWidth() - (int) view.getFrontViewW()) / 2, view.getFrontViewX(), 1);

        click(camera, R.id.frame_switch);
        assertFalse(list.isShown());
        assertEquals(R.drawable.frame_switch_off, image(camera, R.id.frame_switch));
        view = openCamera().get().cameraController;
        // The newly opened screen must keep the chosen frame's 4:3 shape.
        assertEquals(4 / 3f, view.getFrontViewW() / view.getFrontViewH(), 0.05);
    }

    @Test
    public void dragPinchAndTwistMoveScaleAndTurnTheFrontFrameAndAreKept() {
        ActivityController<CameraActivity> controller = openCamera();
        DualCameraView view = controller.get().cameraController;
        int x = view.getFrontViewX();
        int y = view.getFrontViewY();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 110));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 110));
        // The moves of 10 and then 20 px in x, and 0 and then 10 px in y, sum to 30 and 10.
        assertEquals(x + 30, view.getFrontViewX());
        assertEquals(y + 10, view.getFrontViewY());

        float w = view.getFrontViewW();
        float cx = view.getFrontViewX() + w / 2;
        // The fingers start 240 px apart, then move to 280 and 360 apart; the expected width is w
        // × 360 / 280, so the scale counts from the first move and not from the press.
        twoFingers(view, new float[] {100, 400, 340, 400}, new float[] {80, 400, 360, 400},
                new float[] {40, 400, 400, 400});
        assertEquals(w * 360 / 280, view.getFrontViewW(), 1);
        assertEquals(cx, view.getFrontViewX() + view.getFrontViewW() / 2, 1);

        x = view.getFrontViewX();
        y = view.getFrontViewY();
        float[][] together = new float[11][];
        for (int i = 0; i <= 10; i++) {
            // Both fingers move together by (4, 2) per step at a fixed distance of 200, 40 by 20
            // px in all; the check allows up to 10 and 5 px of that to be lost.
            together[i] = new float[] {100 + 4 * i, 400 + 2 * i, 300 + 4 * i, 400 + 2 * i};
        }
        twoFingers(view, together);
        assertTrue(view.getFrontViewX() >= x + 30 && view.getFrontViewY() >= y + 15);

        twist(view, 10);
        assertEquals(10, view.getFrameRotation());

        // Pausing the screen is what should store the frame's position, size and turn for the
        // newly opened screen to read.
        controller.pause();
        DualCameraView restored = openCamera().get().cameraController;
        assertEquals(view.getFrontViewX(), restored.getFrontViewX());
        assertEquals(view.getFrontViewY(), restored.getFrontViewY());
        assertEquals(view.getFrontViewW(), restored.getFrontViewW(), 0);
        assertEquals(10, restored.getFrameRotation());
    }

    @Test
    public void slowDragAndSlowTwistStillMoveAndTurnTheFrame() {
        DualCameraView view = openCamera().get().cameraController;
        int x = view.getFrontViewX();
        int y = view.getFrontViewY();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        for (int i = 1; i <= 10; i++) {
            // Moves of 0.5 px across and 3 px down per step check that small steps are not
            // dropped: the total of (5, 30) must arrive within 1 px.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + 0.5f * i, 100 + 3 * i));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 105, 130));
        assertEquals(x + 5, view.getFrontViewX(), 1);
        assertEquals(y + 30, view.getFrontViewY(), 1);

        double[] steps = new double[50];
        java.util.Arrays.fill(steps, 0.6);
        // Fifty turns of 0.6 degrees add up to 30; at least 29 must register.
        twist(view, steps);
        assertTrue(view.getFrameRotation() >= 29);

        // A symmetric pinch out to 400 px and back to 100 px keeps the frame's centre.
        float cx = view.getFrontViewX() + view.getFrontViewW() / 2;
        float cy = view.getFrontViewY() + view.getFrontViewH() / 2;
        float[][] pinch = new float[51][];
        for (int i = 0; i <= 50; i++) {
            // Half the finger distance grows from 100 to 200 at step 20, then shrinks to 50 at
            // step 50, around the centre point (300, 600).
            float half = i <= 20 ? 100 + 5 * i : 200 - 5 * (i - 20);
            pinch[i] = new float[] {300 - half, 600, 300 + half, 600};
        }
        twoFingers(view, pinch);
        assertEquals(cx, view.getFrontViewX() + view.getFrontViewW() / 2, 1);
        assertEquals(cy, view.getFrontViewY() + view.getFrontViewH() / 2, 1);
    }

    @Test
    public void tapOnTheBackPreviewFocusesAndTellsTheResult() {
        CameraActivity camera = openCamera().get();
        View view = camera.cameraController;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 200));
        // Focus reports back asynchronously, so the test idles before reading the toast.
        idleFor(500);
        assertEquals(string(R.string.focus_ok), toast());

        JpegCamera.focusOk = false;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 200));
        idleFor(500);
        assertEquals(string(R.string.focus_failed), toast());

        // The shutter makes the view busy, so a tap then answers with the busy message instead of
        // focusing.
        click(camera, R.id.camera_button);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 200));
        idleFor(500);
        assertEquals(string(R.string.busy), toast());
    }
}
