package a.f.e;

import android.content.Context;
import android.os.Process;

/** Stand-in for ContextCompat's permission check. */
public class a_2 {

    /** Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
