package com.alrofen.double_camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * The README's start: launches the app as Android does, from the manifest's launcher intent, on a
 * phone with a back and a front camera, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Gives the phone a back camera (0) and a front camera (1). */
    public static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // facing equals id because CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The launcher intent of this package, as the home screen sends it. */
    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity. The next step then throws
        // NullPointerException.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Test
    public void start() throws Exception {
        // The cameras are registered before the activity is built, so anything it queries at start
        // sees both.
        addCameras();
        Intent intent = launchIntent();
        // The class comes from the intent's component, so the test follows whatever the manifest
        // names.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        printButtons(activity.getWindow().getDecorView());
        // Null when no dialog has been shown. A dismissed dialog is skipped by the isShowing
        // check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
            System.out.println("  [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
    }

    private static void printButtons(View view) {
        // isShown is false when the button or any ancestor is hidden, so only visible buttons are
        // printed.
        if (view instanceof Button && view.isShown()) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
