/*
 * Opens the settings screen from the main screen's button, with JpegCamera shadowing the camera
 * and cameras registered through AppStart. It checks that the nine spinners show the stored
 * choices, store each change under its key, and read back in a new activity. The camera screen
 * then acts on a chosen picture size, the Manual delay and a direct start.
 */
package com.alrofen.double_camera;

import static com.alrofen.double_camera.TestPhone.*;
import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The settings screen, opened from the main screen, and the screens that read its options. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
public class SettingsTest {
    /**
     * The five on/off keys; each chosen at spinner position 1 stores false.
     */
    private static final String[] SWITCHES = {"USE_VOLUME", "CAMERA_SOUND", "CAMERA_VIBRATE", "CAMERA_MIRROR", "keep_source_images"};

    @Before
    public void setUp() {
        // JpegCamera's flags are static, so they are reset here or they would carry over from an
        // earlier test in the same run.
        JpegCamera.reset();
        AppStart.addCameras();
        grantPermissions();
    }

    private static SettingsActivity openSettings() {
        MainActivity main = startMain().get();
        click(main, R.string.settings);
        return follow(main, SettingsActivity.class).get();
    }

    private static Spinner spinner(SettingsActivity settings, int option) {
        return settings.findViewById(SettingsActivity.spinnerIds[option]);
    }

    /**
     * Sets spinners 0, 1, … in order, then idles so that the posted selection callbacks run and
     * store the choices.
     */
    private static void choose(SettingsActivity settings, int... positions) {
        for (int i = 0; i < positions.length; i++) spinner(settings, i).setSelection(positions[i]);
        idleFor(20);
    }

    @Test
    public void screenShowsTheStoredChoicesAndStoresEachUnderItsKey() {
        SettingsActivity settings = openSettings();
        idleFor(20);
        int[] defaults = {1, 0, 0, 0, 0, 0, 0, 0, 1};
        for (int i = 0; i < 9; i++) assertEquals(defaults[i], spinner(settings, i).getSelectedItemPosition());
        assertEquals("Manual", spinner(settings, 0).getItemAtPosition(10));
        assertEquals("800×600", spinner(settings, 1).getItemAtPosition(0));
        assertEquals("320×240", spinner(settings, 2).getItemAtPosition(2));

        int[] chosen = {10, 2, 1, 1, 1, 1, 1, 1, 0};
        choose(settings, chosen);
        assertEquals(10, env().getInt("CAMERA_DELAY", -1));
        assertEquals(2, env().getInt("CAMERA_IDX0", -1));
        assertEquals(1, env().getInt("CAMERA_IDX1", -1));
        for (String key : SWITCHES) assertFalse(key, env().getBoolean(key, true));
        assertTrue(env().getBoolean("DIRECT_CAMERA", false));
        assertFalse(env().contains("AD_TIME"));

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idleFor(20);
        for (int i = 0; i < 9; i++) assertEquals(chosen[i], spinner(settings, i).getSelectedItemPosition());
    }

    @Test
    public void cameraScreenActsOnTheChosenSizeManualDelayAndDirectStart() {
        choose(openSettings(), 10, 2, 0, 0, 0, 0, 0, 0, 0);
        MainActivity main = startMain().get();
        CameraActivity camera = follow(main, CameraActivity.class).get();
        assertEquals(320, device(camera).getParameters().getPictureSize().width);

        click(camera, R.id.camera_button);
        idleFor(6000);
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "SmartDualCamera/Original").listFiles().length);
        assertEquals(1, camera.cameraController.getCameraId());
        assertFalse(camera.cameraController.isBusy());
    }
}
