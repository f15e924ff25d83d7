package a.f.d;

import android.app.Activity;

/** Stand-in for ActivityCompat's permission request. */
public class a_2 {

    /** Asks the system; the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
