/*
 * On any button it dismisses the dialog, then passes the activity, MainActivity.permissions and
 * the value 101 to a.f.d.a_2.a.
 */
package app.camera;

import android.content.DialogInterface;

import com.alrofen.double_camera.MainActivity;

/**
 * 权限确认对话框
 */
public class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public PermissionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        a.f.d.a_2.a(activity, MainActivity.permissions, 101);
    }
}
