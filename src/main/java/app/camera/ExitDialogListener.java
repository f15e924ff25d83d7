/*
 * Whichever button was pressed, because onClick ignores which, this closes the dialog and then
 * finishes the stored MainActivity.
 */
package app.camera;

import android.content.DialogInterface;

import com.alrofen.double_camera.MainActivity;

/** 退出确认对话框*/
public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
