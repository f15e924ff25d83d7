/*
 * Runs a full-screen shooting screen around a DualCameraView. onCreate reads saved choices from
 * the activity's own preferences and from the shared env file, builds the view and adds it to the
 * layout. onResume opens the camera, and onPause saves the view's rotation, position and size
 * before releasing it. The shutter, flash, switch and zoom-click actions and the shutter keys
 * first pass rejectIfBusy. The frame list and held zoom reach the view directly.
 */
package com.alrofen.double_camera;

import a.b.k.k;
import a.b.k.l;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertController;

import app.util.ToastUtil;
import app.camera.DualCameraView;
import app.camera.PreviewController;
import app.ui.model.FrameConfig;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class CameraActivity extends l implements AdapterView.OnItemClickListener, PreviewController {
    public FrameAdapter frameAdapter;
    public ImageButton cameraButton;
    public boolean flashOn = false;
    public DualCameraView cameraController;
    public ImageButton flashButton;
    public ImageButton frameSwitchButton;
    public ListView frameList;
    /**
     * 0 means no zoom button is held, 1 zoom in and 2 zoom out; zoomTouchListener writes it and
     * the handler's repeat loop reads it.
     */
    public int zoomDirection = 0;
    public Handler handler;
    /**
     * Whether volume and media keys act as shutter keys; it is read once from the env preferences
     * in onCreate.
     */
    public boolean useVolumeKeys;
    /**
     * Set by a long press so that the key-up that follows does not also take a picture.
     */
    public boolean keyLongPressed;
    /**
     * True only when env holds a non-empty folder_picture; shoot refuses to run otherwise.
     */
    public boolean saveToFolder = false;

    /**
     * These five keys are the shutter keys for onKeyDown, onKeyUp, onKeyLongPress and the dialog
     * key listener.
     */
    public final boolean isVolumeKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK;
    }

    /**
     * The shutter icon shows the busy image between onBusyStart and onBusyEnd.
     */
    @Override
    public void onBusyStart() {
        this.cameraButton.setImageResource(R.drawable.camera_busy);
    }

    @Override
    public void onBusyEnd() {
        this.cameraButton.setImageResource(R.drawable.camera_free);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("CameraApp", "onConfigurationChanged...");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // finish() does not return from onCreate, so return here.
        if (Camera.getNumberOfCameras() == 0) {
            ToastUtil.show(this, getString(R.string.no_camera));
            finish();
            return;
        }

        setContentView(R.layout.activity_camera);

        frameAdapter = new FrameAdapter(this, R.layout.frame_item);
        ArrayList<FrameConfig> frames = loadFrames();
        frameAdapter.addAll(frames);

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        int frameIndex = preferences.getInt("frame_idx", 0);
        // A stored index outside the current list, for example 5 when only three frames are found,
        // falls back to the first frame.
        if (frameIndex < 0 || frameIndex > (frames.size() - 1)) {
            frameIndex = 0;
        }

        FrameConfig frame = frames.get(frameIndex);
        int cameraId = preferences.getInt("camera_id", 0);

        int rotation = preferences.getInt("rotation", 0);
        // -1 is the default when the front view's position and size have never been saved; onPause
        // writes these keys.
        int frontViewX = preferences.getInt("x", -1);
        int frontViewY = preferences.getInt("y", -1);
        float frontViewW = preferences.getFloat("w", -1);
        float frontViewH = preferences.getFloat("h", -1);

        // The settings below come from the shared env file, while frame, camera, flash and
        // front-view state live in this activity's own preferences.
        SharedPreferences env = getSharedPreferences("env", MODE_PRIVATE);
        saveToFolder = !TextUtils.isEmpty(env.getString("folder_picture", null));

        this.useVolumeKeys = env.getBoolean("USE_VOLUME", true);
        boolean keepSourceImages = env.getBoolean("keep_source_images", true);
        boolean sound = env.getBoolean("CAMERA_SOUND", true);
        boolean vibrate = env.getBoolean("CAMERA_VIBRATE", true);
        // 横向翻转
        boolean mirror = env.getBoolean("CAMERA_MIRROR", true);

        // If building or configuring the view throws, an error dialog is shown and the rest of
        // onCreate is skipped, so the buttons, list and handler stay unset.
        try {
            cameraController = new DualCameraView(this, this, frame, cameraId, keepSourceImages, sound, vibrate, mirror);
            cameraController.setFrameRotation(rotation);
            cameraController.setFrontViewX(frontViewX);
            cameraController.setFrontViewY(frontViewY);
            cameraController.setFrontViewW(frontViewW);
            cameraController.setFrontViewH(frontViewH);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(e.getMessage());
            return;
        }

        cameraButton = findViewById(R.id.camera_button);
        frameSwitchButton = findViewById(R.id.frame_switch);

        findViewById(R.id.zoom_out).setOnTouchListener(zoomTouchListener);
        findViewById(R.id.zoom_in).setOnTouchListener(zoomTouchListener);

        frameList = findViewById(R.id.frame_list);
        frameList.setOnItemClickListener(this);
        frameList.setAdapter(frameAdapter);

        flashButton = findViewById(R.id.flash_btn);
        // Flash state is restored from the last toggle and pushed to both the icon and the view,
        // so they agree from the start.
        flashOn = getPreferences(Context.MODE_PRIVATE).getBoolean("flash", false);
        flashButton.setImageResource(flashOn ? R.drawable.flash_on : R.drawable.flash_off);
        cameraController.setFlash(flashOn);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        FrameLayout mainLayout = findViewById(R.id.camera_layout);
        mainLayout.addView(cameraController, lp);

        // Message 1 drives held zoom. Each message zooms one step and posts the next after 100 ms
        // while zoomDirection is 1 or 2; when it reads 0 it returns without reposting, which ends
        // the loop. Holding zoom in for 350 ms gives steps at 100, 200 and 300 ms, and the message
        // at 400 ms stops.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (cameraController != null) {
                        if (zoomDirection == 1) {
                            cameraController.zoomIn();
                        } else if (zoomDirection == 2) {
                            cameraController.zoomOut();
                        } else {
                            return true;
                        }

                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
                return true;
            }
        });
    }

    public final void showErrorDialog(String message) {
        k.a_2 builder = new k.a_2(this);
        builder.a_5.u = volumeKeyListener;

        AlertController.b_2 params = builder.a_5;
        params.f = getString(R.string.error);
        params.h = message;
        // Tapping OK finishes the activity, so this dialog ends the screen.
        builder.b(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.a().show();
    }

    public DialogInterface.OnKeyListener volumeKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true tells the dialog that the key is consumed, so with shutter keys
            // enabled those five keys are swallowed while it is shown.
            return useVolumeKeys && isVolumeKey(keyCode);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The view is null when onCreate returned before building it.
        if (cameraController != null) {
            cameraController.releaseSound();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (cameraController != null) {
            FrameConfig item = frameAdapter.getItem(position);
            cameraController.setFrame(item);
            // commit writes synchronously, so the chosen position is what onCreate reads back as
            // frame_idx next time.
            getPreferences(Context.MODE_PRIVATE).edit().putInt("frame_idx", position).commit();
        }

    }

    /**
     * Items with fromAsset set load their icon from assets, the others from a file path.
     */
    public class FrameAdapter extends ArrayAdapter<FrameConfig> {
        public LayoutInflater inflater;
        public int frameLayoutRes;

        public FrameAdapter(Context context, int frameLayoutRes) {
            super(context, 0);
            this.frameLayoutRes = frameLayoutRes;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows store their ImageView as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(frameLayoutRes, parent, false);
                ImageView imageView = convertView.findViewById(R.id.frame_view);
                convertView.setTag(imageView);
            }

            FrameConfig frameConfig = getItem(position);
            ImageView imgView = (ImageView) convertView.getTag();
            String prefix;
            if (frameConfig.fromAsset) {
                prefix = "file:///android_asset/";
            } else {
                prefix = "file://";
            }

            // Picasso shows icon_loading until the load finishes and icon_empty if it fails; a
            // recycled row's image view gets the new request.
            RequestCreator request = Picasso.with(getContext()).load(prefix + frameConfig.iconPath);
            request.error(R.drawable.icon_empty);
            request.placeholder(R.drawable.icon_loading);
            request.into(imgView, null);
            return convertView;
        }
    }

    public ArrayList<FrameConfig> loadFrames() {
        ArrayList<FrameConfig> list = new ArrayList<>();
        AssetManager manager = getAssets();
        try {
            // Each entry under the frames asset folder becomes one frame whose path is frames/
            // plus the entry name; an IOException is logged, and whatever was collected is still
            // sorted and returned.
            String[] dirs = manager.list("frames");
            int sort;
            for (String dir : dirs) {
                // A name that is not an integer, for example abc, keeps Integer.MAX_VALUE as its
                // sort key; the name 3 gives 3.
                sort = Integer.MAX_VALUE;
                try {
                    sort = Integer.parseInt(dir);
                } catch (Exception e) {
                }

                list.add(new FrameConfig("frames/" + dir, true, sort));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The order comes from FrameConfig's own comparison.
        Collections.sort(list);
        return list;
    }

    public final void showCameraIdToast() {
        if (cameraController != null) {
            // The back-facing id gives the back-camera-first message, and any other id gives the
            // front-camera-first one.
            ToastUtil.show(this, getString(cameraController.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK
                    ? R.string.back_camera_first : R.string.front_camera_first));
        }
    }

    /**
     * Returns true, after a toast, when the controller is busy or there is no controller.
     */
    public final boolean rejectIfBusy() {
        if (cameraController != null) {
            if (cameraController.isBusy()) {
                ToastUtil.show(this, getString(R.string.busy));
                return true;
            }
        } else {
            ToastUtil.show(this, getString(R.string.camera_not_ready));
            return true;
        }

        return false;
    }

    public void clickZoomIn(View view) {
        // rejectIfBusy also returns true when the view was never built, so the call below never
        // sees null.
        if (rejectIfBusy()) {
            return;
        }

        cameraController.zoomIn();
    }

    public void clickZoomOut(View view) {
        if (rejectIfBusy()) {
            return;
        }

        cameraController.zoomOut();
    }

    public void clickFlash(View view) {
        if (rejectIfBusy()) {
            return;
        }

        // The toggle is saved first, then the icon and the view follow, matching what onCreate
        // restores.
        flashOn = !flashOn;
        getPreferences(Context.MODE_PRIVATE).edit().putBoolean("flash", flashOn).commit();
        flashButton.setImageResource(flashOn ? R.drawable.flash_on : R.drawable.flash_off);
        cameraController.setFlash(flashOn);
    }

    public void clickShoot(View view) {
        shoot();
    }

    public final void shoot() {
        // Without a save folder the error dialog appears and its OK button closes the screen; this
        // check comes before the busy check.
        if (!saveToFolder) {
            showErrorDialog(getString(R.string.init_error));
            return;
        }

        if (rejectIfBusy()) {
            return;
        }

        try {
            // Failures from takePicture show as a toast instead of ending the screen.
            cameraController.takePicture(true);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.error) + ":" + e.getMessage());
        }
    }

    public void clickSwitchCamera(View view) {
        switchCamera();
    }

    public final void switchCamera() {
        if (rejectIfBusy()) {
            return;
        }

        // The view returns the id it switched to; saving it makes the next onCreate start on the
        // same camera.
        int cameraId = cameraController.switchCamera(false);
        getPreferences(Context.MODE_PRIVATE).edit().putInt("camera_id", cameraId).commit();
        showCameraIdToast();
    }

    public void clickFrameSwitch(View view) {
        // isShown is also false when an ancestor is hidden, and in that case the list is made
        // visible.
        if (frameList.isShown()) {
            frameList.setVisibility(View.GONE);
            frameSwitchButton.setImageResource(R.drawable.frame_switch_off);
        } else {
            frameList.setVisibility(View.VISIBLE);
            frameSwitchButton.setImageResource(R.drawable.frame_switch_on);
        }
    }

    public View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // ACTION_DOWN sets the direction and restarts the zoom loop; removing any pending
            // message 1 first keeps a single loop running. UP and CANCEL set 0, so the next
            // message stops the loop. Returning false leaves the event for the view's own
            // handling.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (view.getId()) {
                        case R.id.zoom_in:
                            zoomDirection = 1;
                            break;
                        case R.id.zoom_out:
                            zoomDirection = 2;
                            break;
                    }

                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 100);

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    zoomDirection = 0;
                    break;
            }

            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (useVolumeKeys && isVolumeKey(keyCode)) {
            // startTracking is needed for onKeyLongPress to be called for this key; returning true
            // consumes the key-down.
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (useVolumeKeys) {
            Log.d("CameraActivity.java", "onKeyUp;" + keyCode);
            if (isVolumeKey(keyCode)) {
                // A short press takes a picture on release. A held key has already switched camera
                // in onKeyLongPress, so its release only clears the flag.
                if (keyLongPressed) {
                    keyLongPressed = false;
                } else {
                    shoot();
                }

                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.d("CameraActivity.java", "onKeyLongPress;" + keyCode);
        if (useVolumeKeys && isVolumeKey(keyCode)) {
            // The flag is set before switching, so the matching onKeyUp does not shoot.
            keyLongPressed = true;
            switchCamera();
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (cameraController != null) {
            // Opens the camera each time the screen comes back, paired with releaseCamera in
            // onPause.
            cameraController.openCamera(false);
            showCameraIdToast();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (cameraController != null) {
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            // These values are read before releaseCamera below and stored under the keys that
            // onCreate reads back.
            int rotation = cameraController.getFrameRotation();
            int frontViewX = cameraController.getFrontViewX();
            int frontViewY = cameraController.getFrontViewY();

            float frontViewW = cameraController.getFrontViewW();
            float frontViewH = cameraController.getFrontViewH();

            preferences
                    .edit()
                    .putInt("rotation", rotation)
                    .putInt("x", frontViewX)
                    .putInt("y", frontViewY)
                    .putFloat("w", frontViewW)
                    .putFloat("h", frontViewH)
                    .commit();
        }

        if (cameraController != null) {
            cameraController.releaseCamera();
        }
    }

}
