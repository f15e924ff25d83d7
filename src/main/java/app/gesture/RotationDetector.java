/*
 * Detects a two-finger rotation that does not start at the screen edge. A second finger going down
 * opens a candidate; if isEdgeTouch reports an edge, the candidate stays pending and each later
 * move checks again. Once the touch is clear of the edge, allowRotate is called and the gesture
 * goes in progress. After that, moves may replace the start event, and a pointer lifting or a
 * cancel ends it with onRotateEnd when not pending. The listener must be a RotationCallback,
 * because it is cast for these calls.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 旋转工具
 */
public class RotationDetector extends EdgeGestureDetector {
    public final OnRotateListener listener;
    public boolean pending;

    public RotationDetector(Context context, OnRotateListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void reset() {
        super.reset();
        pending = false;
    }

    @Override
    public void onUpdate(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
                // Records the lifting event first so that onRotateEnd sees the final pointer
                // vectors.
                recordEvent(event);
                if (!pending) {
                    ((RotationCallback) listener).onRotateEnd(this);
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!pending) {
                    ((RotationCallback) listener).onRotateEnd(this);
                }
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                recordEvent(event);
                final float pressure = prevPressure / startPressure;
                // The start is replaced only when pressure stays above 0.67 of the start pressure
                // and shouldRotate returns true; after that, startDeltaX and startDeltaY are taken
                // from this event.
                if (pressure > 0.67f) {
                    if (listener.shouldRotate(this)) {
                        startEvent.recycle();
                        startEvent = MotionEvent.obtain(event);
                    }
                }
                break;
        }
    }

    @Override
    public void onBegin(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                reset();
                startEvent = MotionEvent.obtain(event);
                recordEvent(event);
                pending = isEdgeTouch(event);
                if (!pending) {
                    // the listener is expected to be a RotationCallback
                    ((RotationCallback) listener).allowRotate(this);
                    inProgress = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pending) return;
                pending = isEdgeTouch(event);
                if (!pending) {
                    ((RotationCallback) listener).allowRotate(this);
                    inProgress = true;
                }
                break;
        }
    }

    public static class RotationCallback
            implements RotationDetector.OnRotateListener {
        public boolean allowRotate(RotationDetector detector) { return true; }

        public boolean shouldRotate(RotationDetector detector) { return true; }

        public void onRotateEnd(RotationDetector detector) { }
    }

    public interface OnRotateListener {
        /** 是否应该旋转 若旋转则更改起始事件 */
        public boolean shouldRotate(RotationDetector detector);
    }
}
