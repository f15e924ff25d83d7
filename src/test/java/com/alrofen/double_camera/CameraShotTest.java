/*
 * Robolectric tests of taking a dual photo: a back shot, then a front shot, combined into one
 * picture saved under the SmartDualCamera folder, with the single shots kept in Original. Each
 * test sets preferences or JpegCamera's static fields, opens the camera screen, presses the
 * shutter or a volume key, idles the main looper and checks the toasts, the shutter icon, the
 * active camera and the files on external storage. Later tests break a step on purpose, by
 * removing folders or making the fake camera fail, and check that the screen reports the error and
 * is ready for the next shot.
 */
package com.alrofen.double_camera;

import static com.alrofen.double_camera.TestPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageButton;

import app.camera.DualCameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

/** Taking a dual photo on the camera screen, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraShotTest {
    /**
     * The composite pictures go directly in this folder; listFiles(File::isFile) counts them while
     * leaving out the Original folder.
     */
    private final File pictures = new File(Environment.getExternalStorageDirectory(), "SmartDualCamera");
    private final File originals = new File(pictures, "Original");

    @Before
    public void setUp() {
        // Several tests set JpegCamera's static fields, such as brokenBack and refuse, so reset
        // runs before each one.
        JpegCamera.reset();
        AppStart.addCameras();
        grantPermissions();
    }

    private static int shutterImage(CameraActivity camera) {
        return shadowOf(((ImageButton) camera.findViewById(R.id.camera_button)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The hex value of the actual pixel becomes the failure message, so a wrong colour shows what
     * was found.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), near(expected, actual));
    }

    @Test
    public void shutterSavesBackShotWithMaskedFramedFrontShot() throws Exception {
        CameraActivity camera = openCamera().get();
        DualCameraView view = camera.cameraController;
        // The first press takes the back shot and switches to the front camera, and a second press
        // during the wait is refused as busy.
        click(camera, R.id.camera_button);
        assertEquals(string(R.string.back_camera_done), toast());
        assertEquals(R.drawable.camera_busy, shutterImage(camera));
        assertEquals(1, view.getCameraId());
        click(camera, R.id.camera_button);
        assertEquals(string(R.string.busy), toast());

        idleFor(1000);
        waitFor(() -> string(R.string.take_photo_done).equals(toast()));
        assertEquals(R.drawable.camera_free, shutterImage(camera));
        assertEquals(0, view.getCameraId());
        // Both single shots stay in Original because keep_source_images defaults to true.
        assertEquals(2, originals.listFiles().length);
        File[] saved = pictures.listFiles(File::isFile);
        assertEquals(1, saved.length);

        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(800, photo.getWidth());
        // These factors map view coordinates onto the 800 by 600 picture; with a 640 px wide view,
        // sx would be 1.25.
        float sx = 800f / view.getWidth();
        float sy = 600f / view.getHeight();
        int cx = (int) ((view.getFrontViewX() + view.getFrontViewW() / 2) * sx);
        int cy = (int) ((view.getFrontViewY() + view.getFrontViewH() / 2) * sy);
        int quarter = (int) (view.getFrontViewW() / 4 * sx);
        // the front shot is mirrored: its right half shows on the left
        assertColor(JpegCamera.FRONT_RIGHT, photo.getPixel(cx - quarter, cy));
        assertColor(JpegCamera.FRONT_LEFT, photo.getPixel(cx + quarter, cy));
        // the frame's border, the mask's corner and the rest of the back shot
        assertColor(Color.rgb(220, 30, 30), photo.getPixel(cx, (int) (view.getFrontViewY() * sy) + 2));
        // 12 px in from the front view's top-left corner lies under the mask, so the back shot
        // shows through there.
        assertColor(JpegCamera.BACK, photo.getPixel((int) (view.getFrontViewX() * sx) + 12, (int) (view.getFrontViewY() * sy) + 12));
        assertColor(JpegCamera.BACK, photo.getPixel(5, 595));
    }

    @Test
    public void volumeKeyShootsOnlyWhenUseVolumeIsOn() {
        CameraActivity camera = openCamera().get();
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // USE_VOLUME defaults to true, so volume down starts a shot and the view turns busy.
        assertTrue(camera.cameraController.isBusy());

        env().edit().putBoolean("USE_VOLUME", false).commit();
        camera = openCamera().get();
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(camera.cameraController.isBusy());
    }

    @Test
    public void manualDelayWaitsForTheShutterBeforeTheFrontShot() throws Exception {
        // A stored delay of 10 is the Manual choice, so the front shot waits for a second press
        // rather than a timer.
        env().edit().putInt("CAMERA_DELAY", 10).commit();
        CameraActivity camera = openCamera().get();
        click(camera, R.id.camera_button);
        idleFor(6000);
        // After six seconds only the back shot exists, with the front camera active and the
        // shutter free again for the second press.
        assertEquals(1, originals.listFiles().length);
        assertEquals(1, camera.cameraController.getCameraId());
        assertEquals(R.drawable.camera_free, shutterImage(camera));

        click(camera, R.id.camera_button);
        waitFor(() -> string(R.string.take_photo_done).equals(toast()));
        assertEquals(2, originals.listFiles().length);
        assertEquals(1, pictures.listFiles(File::isFile).length);
    }

    @Test
    public void sourcePicturesAreDeletedWhenNotKept() throws Exception {
        env().edit().putBoolean("keep_source_images", false).commit();
        CameraActivity camera = openCamera().get();
        click(camera, R.id.camera_button);
        idleFor(1000);
        waitFor(() -> string(R.string.take_photo_done).equals(toast()));
        assertEquals(0, originals.listFiles().length);
        assertEquals(1, pictures.listFiles(File::isFile).length);
    }

    @Test
    public void shootingWithoutPictureFolderShowsErrorThatClosesTheScreen() throws Exception {
        // a plain file where the picture folder goes: the main screen can't make Original/ in it
        new FileOutputStream(pictures).close();
        CameraActivity camera = openCamera().get();
        click(camera, R.id.camera_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.init_error), shadowOf(dialog).getMessage());
        // Pressing the dialog's positive button, then idling so its action runs, must finish the
        // screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void compositeThatCannotBeMadeLeavesNoFileAndTheCameraUsable() throws Exception {
        // With brokenBack set, the composite cannot be made; the test expects no file, a free
        // shutter and the back camera again.
        JpegCamera.brokenBack = true;
        CameraActivity camera = openCamera().get();
        click(camera, R.id.camera_button);
        idleFor(1000);
        waitFor(() -> string(R.string.take_photo_error).equals(toast()));
        assertEquals(0, pictures.listFiles(File::isFile).length);
        assertEquals(R.drawable.camera_free, shutterImage(camera));
        assertEquals(0, camera.cameraController.getCameraId());

        // The retry with the camera fixed shows the failure left nothing behind that blocks the
        // next shot.
        JpegCamera.brokenBack = false;
        click(camera, R.id.camera_button);
        idleFor(1000);
        waitFor(() -> string(R.string.take_photo_done).equals(toast()));
        assertEquals(1, pictures.listFiles(File::isFile).length);
    }

    /** The shutter is free again and the preview runs. */
    private static void assertReady(CameraActivity camera) {
        assertEquals(R.drawable.camera_free, shutterImage(camera));
        assertTrue(shadowOf(device(camera)).isPreviewing());
    }

    @Test
    public void shotThatFailsOrIsCutShortLeavesTheCameraReadyForTheNext() throws Exception {
        ActivityController<CameraActivity> screen = openCamera();
        CameraActivity camera = screen.get();
        // with Original/ gone a shot can't be saved
        originals.delete();
        click(camera, R.id.camera_button);
        assertTrue(toast().startsWith(string(R.string.back_camera_error)));
        assertReady(camera);

        originals.mkdirs();
        click(camera, R.id.camera_button);
        // The folder can only be deleted once empty, so the saved back shot is removed first; the
        // front shot then has nowhere to go.
        originals.listFiles()[0].delete();
        originals.delete();
        idleFor(1000);
        assertTrue(toast().startsWith(string(R.string.front_camera_error)));
        assertReady(camera);

        originals.mkdirs();
        click(camera, R.id.camera_button);
        // Set after the press, so the back shot succeeds and only the front shot is refused.
        JpegCamera.refuse = true;
        idleFor(1000);
        assertTrue(toast().startsWith(string(R.string.error)));
        assertReady(camera);

        // the screen is left before the front shot's delay is over
        JpegCamera.refuse = false;
        click(camera, R.id.camera_button);
        // Pausing during the front shot's delay checks that leaving the screen cancels the pending
        // shot and restores the preview on resume.
        screen.pause();
        idleFor(1000);
        screen.resume();
        assertReady(camera);
    }

    @Test
    public void cameraThatCannotBeSetUpShowsTheErrorAndItsButtonsSayNotReady() {
        // Picture size position 99 for the back camera makes setup fail, which brings up the error
        // dialog cancelled below.
        env().edit().putInt("CAMERA_IDX0", 99).commit();
        CameraActivity camera = openCamera().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        for (int button : new int[] {R.id.zoom_in, R.id.flash_btn, R.string.switch_camera}) {
            click(camera, button);
            assertEquals(string(R.string.camera_not_ready), toast());
        }
    }

    @Test
    public void phoneWithoutCameraClosesTheScreenWithoutSetup() {
        // With no cameras registered, the screen closes before setting its layout, so neither the
        // layout nor cameraController exists.
        ShadowCamera.clearCameraInfo();
        CameraActivity camera = openCamera().get();
        assertEquals(string(R.string.no_camera), toast());
        assertTrue(camera.isFinishing());
        assertNull(camera.findViewById(R.id.camera_layout));
        assertNull(camera.cameraController);
    }
}
