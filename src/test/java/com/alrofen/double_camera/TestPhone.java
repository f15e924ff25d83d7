package com.alrofen.double_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A user's hands on the Robolectric phone: starts, clicks, waits. */
public final class TestPhone {

    /**
     * The app's private "env" preferences, where the settings screen stores its choices.
     */
    public static SharedPreferences env() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("env", Context.MODE_PRIVATE);
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissions);
    }

    /** Starts the app from its launcher intent. */
    public static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class, AppStart.launchIntent()).setup();
    }

    /** Starts the screen that from asked for last, as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // Consumes the activity started last; if none was started, the intent is null and
        // getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The same intent is passed on, so its extras reach the new screen.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Opens the camera screen from the main screen's Camera button. */
    public static ActivityController<CameraActivity> openCamera() {
        MainActivity main = startMain().get();
        click(main, R.string.camera);
        return follow(main, CameraActivity.class);
    }

    /** The camera device that the camera screen holds open. */
    public static Camera device(CameraActivity activity) {
        // Read by name through reflection, so renaming the field fails only at run time.
        return ReflectionHelpers.getField(activity.cameraController, "camera");
    }

    /** Whether two colours are alike, as after JPEG. */
    public static boolean near(int expected, int actual) {
        // Each channel may differ by up to 39: 200 against 239 is near, 200 against 240 is not.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** Clicks the view with the id res, or else the shown view whose text is the string res. */
    public static void click(Activity activity, int res) {
        // If no view has the id res, res must be a string resource, or getString throws.
        View button = activity.findViewById(res);
        if (button == null) {
            button = find(activity.getWindow().getDecorView(), activity.getString(res));
        }
        // Fails if nothing was found, or if the view has no click listener (performClick then
        // returns false).
        assertTrue(button != null && button.performClick());
    }

    private static View find(View view, String text) {
        // Depth first, first match wins. Views not shown are skipped, so a hidden view with the
        // same text is never clicked.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // For a view that is not a ViewGroup, the instanceof test ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static void idleFor(long ms) {
        // Advances the main looper's clock, running tasks that fall due; background threads are
        // not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, letting background work go on, until done or 10 s have passed. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms real sleep plus 20 ms of looper time, about 10 s of each.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(20);
        }
        // A timeout fails here rather than in a later assertion.
        assertTrue(done.getAsBoolean());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
