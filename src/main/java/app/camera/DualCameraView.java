/*
 * Shows a live camera preview with a second image cut into a movable, resizable and rotatable
 * frame, and builds one composite JPEG from a back-camera shot and a front-camera shot. Preview
 * frames arrive through a buffered callback, are copied into backBitmap or frontBitmap depending
 * on the open camera, and drawFrame paints the back image across the view with the masked front
 * image and the frame overlay inside frameRect. Touch gestures change the shared frontView
 * position, size and frameRotation fields that both drawing and saving read. takePicture starts a
 * capture, each picture callback saves its shot through photoFiles and switches cameras, and the
 * second shot is taken after shutterDelayMs via the handler or by the user. Once both shots exist,
 * SaveTask redraws the same layers onto the full-size back photo in the background; beginBusy and
 * endBusy bracket the whole sequence.
 */
package app.camera;

import a.b.k.l;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertController;

import com.alrofen.double_camera.R;
import com.alrofen.utils.NativeYuv;

import app.gesture.DragDetector;
import app.gesture.RotationDetector;
import app.ui.model.FrameConfig;
import app.util.AspectFit;
import app.util.MediaUtil;
import app.util.PhotoFiles;
import app.util.ToastUtil;
import app.common.text.util.PathBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own touch listener and surface callback; surfaceReady, set from the callbacks, gates
 * every draw.
 */
public class DualCameraView extends SurfaceView implements View.OnTouchListener, SurfaceHolder.Callback {

    /**
     * Static, so every instance shares it, and each constructor overwrites it from preferences; -1
     * means the second shot is not taken automatically.
     */
    public static long shutterDelayMs = 1000;

    private l activity;
    private AssetManager assets;

    /**
     * Set to -1 by releaseCamera and refilled by openCamera only when zoom is supported.
     */
    private int maxZoom;
    private int zoomIndex;

    private PreviewController controller;
    private FrameConfig frame;

    /**
     * Caps the preview size target in chooseSizes and the frame height in ScaleListener.
     */
    private int screenHeight;

    /**
     * Reused on each drawFrame call to avoid allocating during preview; sourceRect is the crop of
     * the front image and viewRect is the view size set in onMeasure.
     */
    private RectF frameRect;
    private Rect sourceRect;
    private Rect viewRect;

    private Paint paint;
    /**
     * DST_OUT keeps the destination only where the drawn source is transparent, so opaque parts of
     * the mask erase the front image.
     */
    private PorterDuffXfermode xfermode;

    private Bitmap frameBitmap;
    private Bitmap maskBitmap;
    /**
     * Until the front camera runs, this holds a placeholder drawable; openCamera replaces it with
     * a blank bitmap of the front preview size.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;

    /**
     * Frame rectangle and rotation in view pixels and degrees; SaveTask rescales them to picture
     * pixels.
     */
    private int frontViewX = 0;
    private int frontViewY = 0;
    private float frontViewW = 250;
    private float frontViewH = 250;
    private int frameRotation = 0;
    // Gesture moves and turns not yet applied as whole pixels or degrees, kept for the next step.
    private float restX, restY, restRotation;

    /**
     * Patterns for Vibrator.vibrate alternate off and on durations in milliseconds, starting with
     * a delay; here a 5 ms wait and then a 15 ms pulse.
     */
    private long[] tapVibration = new long[]{
            5, 15
    };
    private long[] focusOkVibration = new long[]{
            30, 15,
            30, 15,
            30, 15
    };
    private long[] focusFailVibration = new long[]{
            15, 150,
            30, 150
    };

    private GestureDetector tapDetector;
    private ScaleGestureDetector scaleDetector;
    private RotationDetector rotationDetector;
    private DragDetector dragDetector;

    private Vibrator vibrator;
    private MediaPlayer focusSound;

    /**
     * Makes refreshFrame load and place the frame only on the first measure pass.
     */
    private boolean layoutDone;
    private boolean surfaceReady;

    private SurfaceHolder holder;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean mirror;
    /**
     * Set by takePicture so that autoFocusCallback shoots instead of only reporting the focus
     * result.
     */
    private boolean shotPending = false;

    private boolean hasAutoFocus = false;
    /**
     * True from the start of a capture until endBusy; user taps, new captures and frame changes
     * are refused meanwhile.
     */
    private boolean busy = false;
    private boolean shutterSound = true;

    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private boolean flashOn;
    private int cameraCount;
    /**
     * Controls both whether the single shots are announced to the media scanner and whether
     * SaveTask keeps them after compositing.
     */
    private boolean scanAfterSave = true;

    private Rect previewRect = new Rect();
    private int previewWidth;
    private int previewHeight;
    /**
     * Each array is {picture size, preview size} as returned by chooseSizes.
     */
    private Camera.Size[] backSizes;
    private Camera.Size[] frontSizes;
    /**
     * Guards drawFrame against re-entry and makes the preview callback drop frames that arrive
     * while a draw is running.
     */
    private boolean isDrawing = false;
    /**
     * Sized width times height of the current preview, one int per pixel, by openCamera.
     */
    private int[] previewPixels;
    private Handler handler;

    private String pictureFolder;

    /**
     * Passed to takePicture only when shutterSound is on; the callback itself does nothing.
     */
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * The controller is told before the flag changes, and endBusy follows the same order.
     */
    private void beginBusy() {
        controller.onBusyStart();
        busy = true;
    }

    private void endBusy() {
        controller.onBusyEnd();
        busy = false;
    }

    /**
     * Composites the two saved shots into one photo off the UI thread, showing a non-cancellable
     * busy dialog until the result toast.
     */
    public class SaveTask extends AsyncTask<Void, Void, String> {
        private a.b.k.k dialog;

        @Override
        @SuppressLint("InflateParams")
        protected void onPreExecute() {
            // The dialog body is the busy layout with its image spinning on the busy animation.
            View bodyView = LayoutInflater.from(activity).inflate(R.layout.block_busy, null, false);
            ImageView cog = bodyView.findViewById(R.id.busy_frames);
            Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.busy);
            cog.startAnimation(rotate);
            a.b.k.k.a_2 builder = new a.b.k.k.a_2(activity, R.style.Dialog);
            AlertController.b_2 alertParams = builder.a_5;
            alertParams.r = false;
            alertParams.z = bodyView;
            alertParams.y = 0;
            alertParams.E = false;
            // swallow volume and media keys while the photo is being saved
            builder.a_5.u = new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                            || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                            || keyCode == KeyEvent.KEYCODE_HEADSETHOOK);
                }
            };
            dialog = builder.a();
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // The composite goes into the picture folder itself, while the single shots were
            // written to its Original subfolder.
            File outputFile = createPhotoFile(pictureFolder, false);

            if (null == outputFile) {
                return activity.getString(R.string.can_not_creat_photo_file);
            }

            // Maps the frame from view pixels to picture pixels per axis; with a view 1080 wide, a
            // picture 4000 wide and frontViewX 360, left is 4000 * 360 / 1080 = 1333.3, and a
            // width of 250 becomes 925.9.
            Camera.Size size = backSizes[0];
            float left = (float) size.width * frontViewX / viewRect.width();
            float top = (float) size.height * frontViewY / viewRect.height();
            float width = frontViewW * size.width / viewRect.width();
            float height = frontViewH * size.height / viewRect.height();
            RectF frameRect = new RectF(left, top, width + left, height + top);

            // Fields are copied to locals once, so later gesture or setting changes on the UI
            // thread do not alter this composite halfway.
            PhotoFiles files = photoFiles;
            String path = outputFile.getAbsolutePath();
            Bitmap frame = frameBitmap;
            Bitmap mask = maskBitmap;
            int rotation = frameRotation;
            boolean keepOriginals = scanAfterSave;
            boolean mirrorFront = mirror;
            boolean success = false;
            // draw the masked front shot and the frame onto the back shot
            File backShot = files.backFile;
            // If either shot file is missing, nothing is drawn, success stays false and the output
            // file is deleted below.
            if (backShot != null && backShot.exists()) {
                File frontShot = files.frontFile;
                if (frontShot != null && frontShot.exists()) {
                    FileOutputStream out = null;
                    FileInputStream backIn = null;
                    FileInputStream frontIn = null;
                    try {
                        out = new FileOutputStream(path);
                        backIn = new FileInputStream(files.backFile);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        // The decoded back photo must be mutable, because a Canvas cannot be
                        // created on an immutable bitmap.
                        Bitmap photo = BitmapFactory.decodeStream(backIn, null, options);
                        if (photo != null) {
                            Canvas canvas = new Canvas(photo);
                            frontIn = new FileInputStream(files.frontFile);
                            Bitmap front = BitmapFactory.decodeStream(frontIn);
                            // Every later layer is drawn rotated about the frame centre, matching
                            // drawFrame.
                            canvas.rotate(rotation, frameRect.centerX(), frameRect.centerY());
                            float frameW = frameRect.right - frameRect.left;
                            float frameH = frameRect.bottom - frameRect.top;
                            if (front != null) {
                                AspectFit.fitRect(files.sourceRect, front.getWidth(), front.getHeight(), frameW, frameH);
                                // The offscreen layer confines the DST_OUT mask to the front
                                // image, so the mask cannot punch holes in the back photo beneath.
                                int layer = canvas.saveLayer(frameRect, files.paint, Canvas.ALL_SAVE_FLAG);
                                // After scale(-1, 1) and the translate, x maps to left + right -
                                // x, mirroring within the frame; for a frame from 100 to 300, x =
                                // 100 lands at 300.
                                if (mirrorFront) {
                                    canvas.save();
                                    canvas.scale(-1, 1);
                                    canvas.translate(-frameRect.right - frameRect.left, 0);
                                    canvas.drawBitmap(front, files.sourceRect, frameRect, files.paint);
                                    canvas.restore();
                                } else {
                                    canvas.drawBitmap(front, files.sourceRect, frameRect, files.paint);
                                }
                                front.recycle();
                                // The xfermode is cleared right after the mask so the frame
                                // overlay and later draws use normal blending.
                                files.paint.setXfermode(files.xfermode);
                                canvas.drawBitmap(mask, null, frameRect, files.paint);
                                files.paint.setXfermode(null);
                                canvas.restoreToCount(layer);
                            }
                            if (frame != null) {
                                canvas.drawBitmap(frame, null, frameRect, files.paint);
                            }
                            // JPEG at quality 100. The output file already exists, created by
                            // createPhotoFile. If compositing fails, it is deleted below.
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            photo.recycle();
                            success = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        files.close(out);
                        files.close(backIn);
                        files.close(frontIn);
                        // Runs even after a failed composite, so with scanAfterSave off both
                        // single shots are lost in either case.
                        if (!keepOriginals) {
                            try {
                                files.frontFile.delete();
                                files.backFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The returned string becomes the toast text in onPostExecute.
            if (success) {
                if (vibrator != null) {
                    vibrator.vibrate(tapVibration, -1);
                }
                scanFile(activity, outputFile);
                return activity.getString(R.string.take_photo_done);
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(focusFailVibration, -1);
                }
                outputFile.delete();
                return activity.getString(R.string.take_photo_error);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // switchCamera(false) toggles back to the camera that took the first shot without
            // arming another timed shot.
            ToastUtil.showToast(activity, result, false, false);
            endBusy();
            switchCamera(false);

            dialog.dismiss();
        }
    }

    /**
     * Frames come from the single buffer added in openCamera; the preview goes to an offscreen
     * texture, so this callback is the only path by which frames reach the screen.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // A dropped frame is not decoded and its buffer is not returned to the camera here.
            if (isDrawing) {
                return;
            }

            NativeYuv.decodeYUV420SP(previewPixels, data, previewWidth, previewHeight);
            // Handing the buffer back right after decoding lets the camera fill it with the next
            // frame.
            camera.addCallbackBuffer(data);
            // Only the open camera's bitmap is updated, so the other one keeps its last image
            // while this camera runs.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontBitmap.setPixels(previewPixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
            } else {
                backBitmap.setPixels(previewPixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
            }
            drawFrame();
        }
    };

    /**
     * True while a capture waits for the user to trigger the second shot; it stops takePicture
     * from clearing the first shot.
     */
    private boolean capturing = false;

    /**
     * Runs after a back-camera shot: saves it, then either composites both shots or moves on to
     * the front camera.
     */
    public Camera.PictureCallback backPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // original=true puts the shot in the Original subfolder with a timestamp name.
                File backFile = createPhotoFile(pictureFolder, true);
                photoFiles.saveBack(data, backFile);
                if (scanAfterSave) {
                    scanFile(activity, backFile);
                }
                ToastUtil.show(activity, activity.getString(R.string.back_camera_done));
                // A front file already present means this was the second shot of the pair.
                boolean frontDone = photoFiles.frontFile != null;
                if (frontDone) {
                    saveCapture();
                } else {
                    // Opening the other camera with resetMask true schedules the next shot or, in
                    // manual mode, ends the busy state.
                    switchCamera(true);
                }
                if (vibrator != null) {
                    vibrator.vibrate(tapVibration, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(activity, activity.getString(R.string.back_camera_error)
                        + ":" + e.getMessage());
                if (vibrator != null) {
                    vibrator.vibrate(focusFailVibration, -1);
                }
                // On failure the busy state ends and the same camera resumes its preview, leaving
                // any earlier shot in photoFiles.
                endBusy();
                camera.startPreview();
            }
            drawFrame();
        }
    };

    /**
     * Same sequence as backPictureCallback with the roles of the two files swapped.
     */
    public Camera.PictureCallback frontPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                File frontFile = createPhotoFile(pictureFolder, true);
                photoFiles.saveFront(data, frontFile);
                if (scanAfterSave) {
                    scanFile(activity, frontFile);
                }
                ToastUtil.show(activity, activity.getString(R.string.front_camera_done));
                boolean backDone = photoFiles.backFile != null;
                if (backDone) {
                    saveCapture();
                } else {
                    switchCamera(true);
                }
                if (vibrator != null) {
                    vibrator.vibrate(tapVibration, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(activity, activity.getString(R.string.front_camera_error)
                        + ":" + e.getMessage());
                if (vibrator != null) {
                    vibrator.vibrate(focusFailVibration, -1);
                }
                endBusy();
                camera.startPreview();
            }
            drawFrame();
        }
    };

    private PhotoFiles photoFiles;

    /**
     * Used both for tap-to-focus and for the focus step before a back-camera shot.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, final Camera camera) {
            if (shutterSound && null != focusSound) {
                focusSound.start();
            }
            // The shot is taken whether or not focusing succeeded.
            if (shotPending) {
                camera.takePicture(shutterSound ? shutterCallback : null, null, backPictureCallback);
                shotPending = false;
            } else {
                if (null != vibrator) {
                    vibrator.vibrate(success ? focusOkVibration : focusFailVibration, -1);
                }
                ToastUtil.show(activity, activity.getString(success ? R.string.focus_ok : R.string.focus_failed));
            }
        }
    };


    /**
     * Reads the folder and delay settings, picks picture and preview sizes for both cameras, and
     * sets up drawing objects, gesture detectors, focus sound and optional vibration; no camera
     * stays open afterwards.
     */
    @SuppressLint("ClickableViewAccessibility")
    public DualCameraView(final l activity,
                          PreviewController controller,
                          FrameConfig frame,
                          int cameraId,
                          boolean scanAfterSave,
                          boolean shutterSound,
                          boolean vibrate,
                          boolean mirror) {
        super(activity);
        this.activity = activity;
        this.assets = this.activity.getAssets();
        this.controller = controller;
        this.frame = frame;

        this.cameraId = cameraId;
        this.scanAfterSave = scanAfterSave;
        this.shutterSound = shutterSound;
        this.mirror = mirror;

        this.cameraCount = Camera.getNumberOfCameras();

        DisplayMetrics outMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        this.screenHeight = outMetrics.heightPixels;
        this.setOnTouchListener(this);
        SharedPreferences env = this.activity.getSharedPreferences("env", Context.MODE_PRIVATE);
        pictureFolder = env.getString("folder_picture", null);
        if (TextUtils.isEmpty(pictureFolder)) {
            ToastUtil.show(activity, activity.getString(R.string.init_error));
        }
        // The stored delay maps to (delay + 1) * 500 ms, so the default 1 gives 1000 ms and 3
        // gives 2000 ms; the value 10 selects manual mode.
        int delay = env.getInt("CAMERA_DELAY", 1);
        if (delay == 10) {
            shutterDelayMs = -1;
        } else {
            shutterDelayMs = (delay + 1) * 500;
        }
        // Each call opens and releases a camera, so both must be free when the view is built.
        backSizes = chooseSizes(Camera.CameraInfo.CAMERA_FACING_BACK);
        frontSizes = chooseSizes(Camera.CameraInfo.CAMERA_FACING_FRONT);
        photoFiles = new PhotoFiles();
        // The handler posts to the looper of the constructing thread; message 1 takes the next
        // shot of a running capture without the busy check.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        takePicture(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(DualCameraView.this.activity,
                                DualCameraView.this.activity.getString(R.string.error) + ":" + e.getMessage());
                        endBusy();
                    }
                }
                return true;
            }
        });
        holder = getHolder();
        holder.addCallback(this);

        frameRect = new RectF();
        sourceRect = new Rect();
        viewRect = new Rect();

        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // Shown inside the frame until the front camera has delivered frames.
        frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.front_camera);

        tapDetector = new GestureDetector(this.activity, new TapListener());
        scaleDetector = new ScaleGestureDetector(this.activity, new ScaleListener());
        rotationDetector = new RotationDetector(this.activity, new RotationListener());
        dragDetector = new DragDetector(this.activity, new DragListener());
        focusSound = MediaPlayer.create(this.activity, R.raw.focus);
        if (vibrate) {
            try {
                vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns {picture size, preview size}. The picture size is entry CAMERA_IDX<id> of the
     * supported list after sorting with MediaUtil.sizeComparator. An index beyond the list throws.
     * The result is null when no picture sizes exist. Element 1 stays null when the camera reports
     * no preview sizes.
     */
    private Camera.Size[] chooseSizes(int currentCamId) {

        // With one camera both facings open the same default camera.
        Camera sizeCamera = (cameraCount == 1) ? Camera.open() : Camera.open(currentCamId);
        Camera.Parameters sizeParameters = sizeCamera.getParameters();
        List<Camera.Size> sizes = sizeParameters.getSupportedPictureSizes();
        List<Camera.Size> previewSizes = sizeParameters.getSupportedPreviewSizes();
        sizeCamera.release();
        if (sizes == null || sizes.size() <= 0) {
            return null;
        }
        SharedPreferences sp = activity.getSharedPreferences("env", Context.MODE_PRIVATE);
        int idx = sp.getInt("CAMERA_IDX" + currentCamId, 0);

        // The list is sorted in place before indexing, so the stored index refers to the sorted
        // order.
        Collections.sort(sizes, MediaUtil.sizeComparator);
        Camera.Size chooseSize = sizes.get(idx);
        Camera.Size[] chooseSizes = new Camera.Size[2];
        chooseSizes[0] = chooseSize;
        double ratio = (double) chooseSize.width / (double) chooseSize.height;
        // prefer a preview size with (nearly) the picture's aspect ratio whose height is
        // closest to the target, else the closest height of any ratio.
        if (previewSizes != null) {
            // For a 4000 x 3000 picture on a 2280-pixel-high screen the target is 2280; among 4:3
            // previews 1440 x 1080 and 1920 x 1440 the differences are 1200 and 840, so 1920 x
            // 1440 wins.
            int target = Math.min(chooseSize.height, this.screenHeight);
            double diff = Double.MAX_VALUE;
            Camera.Size preview = null;
            for (Camera.Size size : previewSizes) {
                double previewRatio = (double) size.width / (double) size.height;
                // Ratios within 0.1 count as matching, so 1.333 accepts previews from about 1.23
                // to 1.43.
                if (Math.abs(previewRatio - ratio) > 0.1) {
                    continue;
                }
                if (Math.abs(size.height - target) < diff) {
                    diff = Math.abs(size.height - target);
                    preview = size;
                }
            }
            // Only when no preview is within the ratio tolerance is the aspect ratio ignored.
            if (null == preview) {
                diff = Double.MAX_VALUE;
                for (Camera.Size size : previewSizes) {
                    if (Math.abs(size.height - target) < diff) {
                        diff = Math.abs(size.height - target);
                        preview = size;
                    }
                }
            }
            chooseSizes[1] = preview;
        }
        return chooseSizes;
    }

    /**
     * Returns a newly created empty timestamped JPEG file, or null when the folder is null, an
     * existing file cannot be deleted, or creation fails or throws.
     */
    public static File createPhotoFile(String picturePath, boolean original) {
        if (null != picturePath) {
            String folder;
            if (original) {
                folder = PathBuilder.join(picturePath, "Original/");
            } else {
                folder = picturePath;
            }

            File photo = new File(PathBuilder.builderOf(folder).append(MediaUtil.currentTimestamp()).append(".jpg").toString());
            // An existing file with the same name is deleted first so createNewFile can succeed.
            if (!photo.exists() || photo.delete()) {
                try {
                    if (photo.createNewFile()) {
                        return photo;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Fits the frame's aspect ratio into a third of the view via AspectFit.fitSize, then either
     * keeps the centre, resets to a default spot, or leaves the placement unchanged.
     */
    private void placeFrame(float viewWidth, float viewHeight, boolean reset, boolean keepCenter) {
        float maxWidth = (viewRect.right - viewRect.left) / 3f;
        float maxHeight = (viewRect.bottom - viewRect.top) / 3f;
        int[] sizes = new int[2];
        AspectFit.fitSize(sizes, maxWidth, maxHeight, viewWidth, viewHeight);
        float zoomedWidth = sizes[0];
        float zoomedHeight = sizes[1];

        // Shifting the origin by half the size change keeps the centre; the compound assignment
        // truncates the result to int.
        if (keepCenter) {
            float dX = zoomedWidth - frontViewW;
            float dY = zoomedHeight - frontViewH;
            frontViewW = sizes[0];
            frontViewH = sizes[1];
            frontViewX -= dX / 2;
            frontViewY -= dY / 2;

        }

        // The default spot centres horizontally and puts a quarter of the spare height above; in a
        // 1080 x 1440 view a 360 x 360 frame goes to 360, 270 with rotation zeroed.
        if (reset || frontViewW == -1 || frontViewH == -1) {
            frontViewW = sizes[0];
            frontViewH = sizes[1];

            frontViewX = (int) ((viewRect.right - viewRect.left - frontViewW) / 2);
            frontViewY = (int) ((viewRect.bottom - viewRect.top - frontViewH) / 4);
            frameRotation = 0;
        }
    }

    /**
     * If the mask fails to load, both mask and frame fall back to the empty resources; if only the
     * frame fails, the loaded mask is kept with the empty frame.
     */
    private void loadFrame(FrameConfig frame) {
        if (frame.fromAsset) {
            maskBitmap = MediaUtil.loadAsset(assets, frame.maskPath);
            if (maskBitmap != null) {
                frameBitmap = MediaUtil.loadAsset(assets, frame.framePath);
                if (frameBitmap != null) {
                    return;
                }
            } else {
                maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_empty);
            }
        } else {
            maskBitmap = MediaUtil.loadFile(frame.maskPath);
            if (maskBitmap != null) {
                frameBitmap = MediaUtil.loadFile(frame.framePath);
                if (frameBitmap != null) {
                    return;
                }
            } else {
                maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_empty);
            }
        }
        frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame_empty);
    }

    /**
     * The wanted state is stored even without a camera, so openCamera can reapply it; returns true
     * only when the mode was actually set.
     */
    public boolean setFlash(boolean on) {
        flashOn = on;
        if (null != camera) {
            Camera.Parameters params = camera.getParameters();
            List<String> flashModes = params.getSupportedFlashModes();
            if (null != flashModes) {
                boolean hasOn = false;
                boolean hasOff = false;
                for (String f : flashModes) {
                    if (f.equals(Camera.Parameters.FLASH_MODE_ON)) {
                        hasOn = true;
                    } else if (f.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        hasOff = true;
                    }
                }
                // Both modes must be supported, otherwise the parameters are left as they are.
                if (hasOn && hasOff) {
                    String mode = on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
                    params.setFlashMode(mode);
                    camera.setParameters(params);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the current camera with its chosen sizes, starts the buffered preview and, when
     * resetMask is set, either schedules the next shot or ends the busy state for manual mode.
     */
    public synchronized boolean openCamera(boolean resetMask) {
        boolean success = false;
        camera = (cameraCount == 1) ? Camera.open() : Camera.open(cameraId);
        if (null != camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size[] chosen = backSizes;
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                chosen = frontSizes;
                // A new blank bitmap per open matches the preview size that the preview callback
                // copies into.
                frontBitmap = Bitmap.createBitmap(chosen[1].width, chosen[1].height, Bitmap.Config.ARGB_8888);
            } else {
                backBitmap = Bitmap.createBitmap(chosen[1].width, chosen[1].height, Bitmap.Config.ARGB_8888);
            }
            Camera.Size picSize = chosen[0];
            Camera.Size previewSize = chosen[1];
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            previewRect.set(0, 0, previewWidth, previewHeight);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (null != focusModes && focusModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                hasAutoFocus = true;
            } else {
                hasAutoFocus = false;
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPictureSize(picSize.width, picSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            if (parameters.isZoomSupported()) {
                maxZoom = parameters.getMaxZoom();
            }
            camera.setParameters(parameters);
            try {
                // The texture only gives the preview a target; nothing displays it.
                surfaceTexture = new SurfaceTexture(0);
                camera.setPreviewTexture(surfaceTexture);
                previewPixels = new int[previewSize.width * previewSize.height];
                // For a 1920 x 1080 preview in a 12-bit format such as NV21 this is 1920 * 1080 *
                // 12 / 8 = 3110400 bytes.
                int bytes = previewSize.width * previewSize.height
                        * ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8;
                camera.addCallbackBuffer(new byte[bytes]);
                camera.setPreviewCallbackWithBuffer(previewCallback);
                camera.startPreview();
                // restore flash mode
                setFlash(flashOn);
                // In manual mode capturing marks the pending second shot and endBusy lets the user
                // trigger it.
                if (resetMask) {
                    if (shutterDelayMs != -1) {
                        handler.sendEmptyMessageDelayed(1, shutterDelayMs);
                    } else {
                        capturing = true;
                        endBusy();
                    }
                }
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Only the back and front ids toggle; any other id is reopened unchanged.
     */
    public int switchCamera(boolean resetMask) {
        releaseCamera();
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        openCamera(resetMask);
        return cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getFrameRotation() {
        return frameRotation;
    }

    public float getFrontViewH() {
        return frontViewH;
    }

    public float getFrontViewW() {
        return frontViewW;
    }

    public int getFrontViewX() {
        return frontViewX;
    }

    public int getFrontViewY() {
        return frontViewY;
    }

    /**
     * Zoom values are reset so they match a fresh camera.
     */
    public synchronized void releaseCamera() {
        maxZoom = -1;
        zoomIndex = -1;
        if (null != camera) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (null != surfaceTexture) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Runs its body once; with both flags false, placeFrame changes the frame only while its width
     * or height is -1, so the initial 250 x 250 at 0, 0 stays as set.
     */
    public void refreshFrame() {
        if (!layoutDone) {
            loadFrame(frame);
            placeFrame(maskBitmap.getWidth(), maskBitmap.getHeight(), false, false);
            layoutDone = true;
        }
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public void releaseSound() {
        if (focusSound != null) {
            focusSound.release();
        }
    }

    /**
     * Paints one frame: the back image or grey, then the front image cut by the mask and the frame
     * overlay, both rotated about the frame centre.
     */
    public void drawFrame() {
        if (!surfaceReady) {
            return;
        }
        if (isDrawing) {
            return;
        }
        isDrawing = true;
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            synchronized (canvas) {
                if (null != backBitmap) {
                    canvas.drawBitmap(backBitmap, null, viewRect, paint);
                } else {
                    canvas.drawColor(Color.GRAY);
                }
                // Rebuilt from the gesture fields each time, so gestures show up on the next
                // preview frame.
                frameRect.set(frontViewX, frontViewY, frontViewX + frontViewW, frontViewY + frontViewH);
                canvas.rotate(frameRotation, frameRect.centerX(), frameRect.centerY());
                float frameW = frameRect.right - frameRect.left;
                float frameH = frameRect.bottom - frameRect.top;
                if (frontBitmap != null) {
                    AspectFit.fitRect(sourceRect, frontBitmap.getWidth(), frontBitmap.getHeight(), frameW, frameH);
                    // The layer keeps the DST_OUT mask from erasing the back image already on the
                    // canvas.
                    int layer = canvas.saveLayer(frameRect, paint, Canvas.ALL_SAVE_FLAG);
                    if (mirror) {
                        canvas.save();
                        canvas.scale(-1, 1);
                        canvas.translate(-frameRect.right - frameRect.left, 0);
                        canvas.drawBitmap(frontBitmap, sourceRect, frameRect, paint);
                        canvas.restore();
                    } else {
                        canvas.drawBitmap(frontBitmap, sourceRect, frameRect, paint);
                    }
                    paint.setXfermode(xfermode);
                    canvas.drawBitmap(maskBitmap, null, frameRect, paint);
                    paint.setXfermode(null);
                    canvas.restoreToCount(layer);
                }
                if (frameBitmap != null) {
                    canvas.drawBitmap(frameBitmap, null, frameRect, paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
        isDrawing = false;
    }

    /**
     * Sizes the view to the back preview's aspect ratio within the space offered, which also fixes
     * viewRect for drawing and SaveTask.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        Camera.Size size = backSizes[1];
        int[] sizes = new int[2];
        AspectFit.fitSize(sizes, w, h, size.width, size.height);
        int vw = sizes[0];
        int vh = sizes[1];
        viewRect.set(0, 0, vw, vh);
        setMeasuredDimension(vw, vh);
        refreshFrame();
    }

    /**
     * Every event goes to all four detectors, so scale, rotation and drag can act in the same
     * gesture; returning true keeps the stream coming.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    /**
     * A confirmed single tap focuses only the back camera and reports the result through
     * autoFocusCallback.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (isBusy()) {
                ToastUtil.show(activity, activity.getString(R.string.busy));
                return true;
            }
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera.autoFocus(autoFocusCallback);
            }
            return true;
        }
    }

    /**
     * capturing is cleared right after the task starts, so the next takePicture(true) clears both
     * shot files.
     */
    private void saveCapture() {
        new SaveTask().execute();
        capturing = false;
    }

    /**
     * Asks the media scanner to index the file so it appears in galleries.
     */
    public static void scanFile(Context context, File file) {
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(Uri.fromFile(file));
        context.sendBroadcast(i);
    }

    /**
     * resetMask true starts a new capture from the user and false continues one from the handler;
     * front shots skip autofocus, and back shots focus first when autofocus is available.
     */
    public void takePicture(boolean resetMask) {
        if (null != camera) {
            if (resetMask) {
                if (isBusy()) {
                    ToastUtil.show(activity, activity.getString(R.string.busy));
                    return;
                }
                // In manual mode the first shot is kept so this call completes the pair.
                if (!capturing) {
                    photoFiles.backFile = null;
                    photoFiles.frontFile = null;
                }
                beginBusy();
            }
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (hasAutoFocus) {
                    shotPending = true;
                    camera.autoFocus(autoFocusCallback);
                } else {
                    camera.takePicture(shutterSound ? shutterCallback : null, null, backPictureCallback);
                }
            } else {
                camera.takePicture(shutterSound ? shutterCallback : null, null, frontPictureCallback);
            }
        } else {
            // A missing camera also ends any busy state, including one set by the first shot.
            ToastUtil.show(activity, activity.getString(R.string.camera_not_ready));
            endBusy();
        }
    }

    /**
     * Steps up by one but not past maxZoom; after release zoomIndex is -1, so the first zoom in
     * gives 0.
     */
    public void zoomIn() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            zoomIndex = (zoomIndex + 1 < maxZoom) ? zoomIndex + 1 : maxZoom;
            parameters.setZoom(zoomIndex);
            camera.setParameters(parameters);
        }
    }

    /**
     * Steps down by one but not below 0.
     */
    public void zoomOut() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            zoomIndex = zoomIndex - 1 > 0 ? zoomIndex - 1 : 0;
            parameters.setZoom(zoomIndex);
            camera.setParameters(parameters);
        }
    }

    /**
     * Reselecting the current frame resets its placement; a new frame is loaded and resized about
     * its current centre.
     */
    public void setFrame(FrameConfig frame) {
        if (isBusy()) {
            ToastUtil.show(activity, activity.getString(R.string.busy));
            return;
        }
        if (this.frame == frame) {
            placeFrame(maskBitmap.getWidth(), maskBitmap.getHeight(), true, false);
        } else {
            this.frame = frame;
            loadFrame(frame);
            placeFrame(maskBitmap.getWidth(), maskBitmap.getHeight(), false, true);
        }
    }

    public void setFrameRotation(int rot) {
        this.frameRotation = rot;
    }

    public void setFrontViewH(float h) {
        this.frontViewH = h;
    }

    public void setFrontViewW(float w) {
        this.frontViewW = w;
    }

    public void setFrontViewX(int frontViewX) {
        this.frontViewX = frontViewX;
    }

    public void setFrontViewY(int frontViewY) {
        this.frontViewY = frontViewY;
    }

    /**
     * The angle goes into the camera parameters, so it affects only JPEGs from later shots.
     */
    public synchronized void setRotation(int r) {
        if (this.camera != null) {
            Camera.Parameters p = this.camera.getParameters();
            p.setRotation(r);
            this.camera.setParameters(p);
        }
    }

    private class RotationListener extends RotationDetector.RotationCallback {
        @Override
        public boolean shouldRotate(RotationDetector detector) {
            // The change in angle between the start and current finger vectors, in degrees. The
            // part not yet applied as a whole degree is carried to the next step.
            double radian = Math.atan2(detector.startDeltaY, detector.startDeltaX)
                    - Math.atan2(detector.deltaY, detector.deltaX);
            restRotation -= (float) (radian * 180 / Math.PI);
            // With restRotation 2.6, frameRotation gains 3 and restRotation becomes -0.4.
            frameRotation += Math.round(restRotation);
            restRotation -= Math.round(restRotation);
            return true;
        }
    }

    /**
     * Scales the frame about its centre, skipping steps that would make it taller than the screen
     * or 80 pixels or less in either side.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float oldWidth = frontViewW;
            float oldHeight = frontViewH;
            float width = oldWidth * factor;
            float height = factor * oldHeight;

            // Returning true still consumes the step, so the detector keeps measuring from this
            // point.
            if (height > screenHeight) {
                return true;
            }
            if (height > 80 && width > 80) {
                frontViewW = width;
                frontViewH = height;
                // Moves the origin by half the growth so the frame scales about its centre.
                moveFrontView((oldWidth - frontViewW) / 2, (oldHeight - frontViewH) / 2);
            }
            return true;
        }
    }

    /**
     * Moves the frame by the drag distance the detector reports.
     */
    private class DragListener extends DragDetector.DragCallback {

        @Override
        public boolean shouldMove(DragDetector detector) {
            PointF d = detector.delta;
            moveFrontView(d.x, d.y);
            return true;
        }
    }

    /** Moves the front frame by the nearest whole pixels; the rest is carried to the next move. */
    private void moveFrontView(float dx, float dy) {
        restX += dx;
        restY += dy;
        // Math.round takes the float to the nearest whole pixel; 0.3 carried plus 0.4 gives 0.7, a
        // move of 1 and -0.3 carried.
        frontViewX += Math.round(restX);
        frontViewY += Math.round(restY);
        restX -= Math.round(restX);
        restY -= Math.round(restY);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Drawing starts once the surface has a size, not at creation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
