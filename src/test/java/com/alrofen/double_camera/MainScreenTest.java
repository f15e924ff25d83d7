/*
 * Checks the main screen as the launcher intent starts it. It covers the permission dialog and the
 * request with code 101, and the return from the app settings with code 102. It also covers making
 * the picture folder and its Original subfolder and storing both paths in the "env" preferences.
 * Finally it checks the banner against the stored AD_TIME and the intent each button starts. Tests
 * that need the set-up path grant permissions through the application shadow before startMain;
 * without them, the permission dialog comes first.
 */
package com.alrofen.double_camera;

import static com.alrofen.double_camera.TestPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import app.util.MediaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** The main screen as the launcher starts it: permissions, folders, banner and buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final File pictures = new File(Environment.getExternalStorageDirectory(), "SmartDualCamera");
    /**
     * Two granted results, one per requested permission, just as the refusal test reports two
     * denied ones.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * Fails unless the newest dialog is still showing, so each call also checks that a dialog is
     * up at that moment.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartAsksForPermissionsWhichOkRequestsAndCancelCloses() {
        MainActivity main = startMain().get();
        assertEquals(string(R.string.permission_required), shadowOf(dialog()).getTitle());
        assertEquals(string(R.string.permission_desc), shadowOf(dialog()).getMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(MainActivity.permissions, request.requestedPermissions);

        main = startMain().get();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionsGrantedIn101SetUpBothFolders() {
        MainActivity main = startMain().get();
        assertFalse(pictures.exists());
        grantPermissions();
        main.onRequestPermissionsResult(101, MainActivity.permissions, GRANTED);
        assertTrue(new File(pictures, "Original").isDirectory());
        assertEquals(pictures.getAbsolutePath() + "/", env().getString("folder_picture", null));
        assertEquals(pictures.getAbsolutePath() + "/Original/", env().getString("folder_original", null));
    }

    @Test
    public void folderThatCannotBeMadeIsStoredAsNullWithAToast() throws Exception {
        env().edit().putString("folder_picture", "stale").commit();
        new FileOutputStream(pictures).close();
        grantPermissions();
        startMain();
        assertNull(env().getString("folder_picture", null));
        assertEquals(string(R.string.init_error), toast());
    }

    @Test
    public void refusedPermissionsOpenTheAppSettingsAndTheCheckRunsAgainOnReturn() {
        MainActivity main = startMain().get();
        main.onRequestPermissionsResult(101, MainActivity.permissions, new int[] {-1, -1});
        assertEquals(string(R.string.permission_required), toast());
        ShadowActivity.IntentForResult details = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        assertEquals("package:com.alrofen.double_camera", details.intent.getDataString());
        assertEquals(102, details.requestCode);

        AlertDialog first = dialog();
        first.dismiss();
        shadowOf(main).receiveResult(details.intent, 0, null);
        assertNotSame(first, dialog());

        grantPermissions();
        shadowOf(main).receiveResult(details.intent, 0, null);
        assertTrue(new File(pictures, "Original").isDirectory());
    }

    @Test
    public void bannerLoadsUnlessAdFreeAndHidesWhenItTurnsOnInSettings() {
        grantPermissions();
        MainActivity main = startMain().get();
        assertEquals(View.VISIBLE, main.adView.getVisibility());
        click(main, R.string.settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        env().edit().putLong("AD_TIME", System.currentTimeMillis()).commit();
        shadowOf(main).receiveResult(settings, 0, null);
        assertEquals(View.GONE, main.adView.getVisibility());

        main = startMain().get();
        assertEquals(View.GONE, main.adView.getVisibility());
        click(main, R.string.gallery);
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("hideAD", false));
    }

    @Test
    public void adFreeStateHoldsOnlyOnTheSameDayOfTheSameYear() {
        assertTrue(MediaUtil.isAdFree(System.currentTimeMillis()));
        Calendar otherYear = Calendar.getInstance();
        int day = otherYear.get(Calendar.DAY_OF_YEAR);
        otherYear.add(Calendar.YEAR, -4);
        otherYear.set(Calendar.DAY_OF_YEAR, day);
        assertFalse(MediaUtil.isAdFree(otherYear.getTimeInMillis()));
        Calendar otherDay = Calendar.getInstance();
        otherDay.add(Calendar.DAY_OF_YEAR, -1);
        assertFalse(MediaUtil.isAdFree(otherDay.getTimeInMillis()));
    }

    @Test
    public void directCameraOpensTheCameraAfterSetup() {
        env().edit().putBoolean("DIRECT_CAMERA", true).commit();
        grantPermissions();
        MainActivity main = startMain().get();
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        grantPermissions();
        MainActivity main = startMain().get();
        ShadowActivity shadow = shadowOf(main);
        click(main, R.string.camera);
        assertEquals(CameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(main, R.string.gallery);
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertFalse(gallery.getBooleanExtra("hideAD", true));
        click(main, R.string.settings);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1, settings.requestCode);
        click(main, R.string.help);
        assertEquals("https://play.google.com/store/apps/details?id=com.alrofen.double_camera", shadow.getNextStartedActivity().getDataString());
        click(main, R.string.more);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Publisher", shadow.getNextStartedActivity().getDataString());
        click(main, R.string.share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(string(R.string.sharing), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(string(R.string.sharing_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
