/*
 * Deletes the regular files in the gallery activity's folder when the dialog is confirmed, then
 * reloads the pictures.
 */
package app.camera;

import android.content.DialogInterface;
import android.widget.Toast;

import com.alrofen.double_camera.GalleryActivity;
import com.alrofen.double_camera.R;

import java.io.File;

/*
 * DeleteListener
 */

public class GalleryDeleteListener implements DialogInterface.OnClickListener {
    public final GalleryActivity activity;

    public GalleryDeleteListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File dir = new File(activity.folder);
        File files[] = dir.listFiles();
        // listFiles() returns null when the folder is missing or unreadable
        int len = files != null ? files.length : 0;
        int i;
        activity.adapter.clear();
        for(i=0;i<len;i++){
            File f = files[i];
            if(f.isFile()) {
                // The first failed delete shows one toast and ends the loop, so the files after it
                // stay on disk; subdirectories are left alone.
                if(!f.delete()) {
                    Toast.makeText(activity, activity.getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
        // Runs after a partial failure too, refilling the adapter cleared above with whatever
        // files remain.
        activity.loadPictures();
    }
}
