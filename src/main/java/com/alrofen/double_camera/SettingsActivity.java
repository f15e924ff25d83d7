package com.alrofen.double_camera;

import a.b.k.l;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.camera.SettingSpinnerListener;
import app.util.MediaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One spinner per option of the "env" preferences, each showing the stored choice. The option's
 * index is the same in keys, spinnerIds and SettingSpinnerListener.
 */
public class SettingsActivity extends l {
    /**
     * The order is fixed. Index 0 is the delay, 1 and 2 are the camera sizes, and 3 onward are
     * on/off options. onCreate and onOptionSelected both branch on these positions.
     */
    public static final String[] keys = new String[] {
        "CAMERA_DELAY", "CAMERA_IDX0", "CAMERA_IDX1", "USE_VOLUME", "CAMERA_SOUND",
        "CAMERA_VIBRATE", "CAMERA_MIRROR", "keep_source_images", "DIRECT_CAMERA"
    };
    /**
     * Must have the same length as keys, one spinner per key.
     */
    public static final int[] spinnerIds = new int[] {
        R.id.spinner_delay, R.id.spinner_back_size, R.id.spinner_front_size, R.id.spinner_volume,
        R.id.spinner_sound, R.id.spinner_vibrate, R.id.spinner_mirror, R.id.spinner_keep_source,
        R.id.spinner_direct
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SharedPreferences env = getSharedPreferences("env", Context.MODE_PRIVATE);
        for (int i = 0; i < keys.length; i++) {
            ArrayAdapter<CharSequence> adapter;
            int selected;
            if (i == 0) {
                adapter = ArrayAdapter.createFromResource(this, R.array.delays, android.R.layout.simple_spinner_item);
                // The delay defaults to the second entry of R.array.delays.
                selected = env.getInt(keys[i], 1);
            } else if (i < 3) {
                // Spinner 1 lists camera 0 and spinner 2 lists camera 1.
                adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, pictureSizes(i - 1));
                // Defaults to the first size in sort order.
                selected = env.getInt(keys[i], 0);
            } else {
                adapter = ArrayAdapter.createFromResource(this, R.array.on_off, android.R.layout.simple_spinner_item);
                // On is position 0; only DIRECT_CAMERA is off by default.
                selected = env.getBoolean(keys[i], i != 8) ? 0 : 1;
            }
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner spinner = findViewById(spinnerIds[i]);
            spinner.setAdapter(adapter);
            spinner.setSelection(selected);
            // The tag makes the listener skip the selection the spinner reports on its first
            // layout, which is the stored one.
            spinner.setTag(Boolean.TRUE);
            spinner.setOnItemSelectedListener(new SettingSpinnerListener(this, i));
        }
    }

    /**
     * A camera's picture sizes as "width×height", with the camera opened and the sizes sorted as
     * DualCameraView.chooseSizes does, so a position is the CAMERA_IDX that it reads.
     */
    public static List<CharSequence> pictureSizes(int cameraId) {
        List<CharSequence> names = new ArrayList<CharSequence>();
        // With no camera the list is empty, so the spinner offers nothing to choose.
        if (Camera.getNumberOfCameras() == 0) {
            return names;
        }
        // With one camera, Camera.open() is used for both spinners, whatever cameraId is.
        Camera camera = (Camera.getNumberOfCameras() == 1) ? Camera.open() : Camera.open(cameraId);
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
        // The camera is released before sorting and naming, so it is held only while the
        // parameters are read.
        camera.release();
        Collections.sort(sizes, MediaUtil.sizeComparator);
        for (Camera.Size size : sizes) {
            names.add(size.width + "×" + size.height);
        }
        return names;
    }

    /** Stores the choice at pos of option position under the key that the app reads. */
    public static void onOptionSelected(SettingsActivity activity, int position, int pos) {
        // The same "env" file that onCreate reads.
        SharedPreferences.Editor editor = activity.getSharedPreferences("env", Context.MODE_PRIVATE).edit();
        if (position < 3) {
            // The delay and the picture sizes are stored as the position: Manual is 10.
            editor.putInt(keys[position], pos);
        } else {
            // Position 0 is on, matching the mapping in onCreate.
            editor.putBoolean(keys[position], pos == 0);
        }
        // apply writes in the background. The in-memory value is updated at once.
        editor.apply();
    }
}
