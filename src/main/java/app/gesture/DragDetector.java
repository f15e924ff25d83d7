/*
 * Tracks a one- or multi-finger drag. ACTION_DOWN stores the start event and records it, the first
 * ACTION_MOVE marks the gesture in progress, later moves are recorded by onUpdate, and ACTION_UP
 * or ACTION_CANCEL ends it. Each recorded event sets focus to the mean pointer position, lastFocus
 * to that of startEvent, and adds their difference to translation. The listener must be a
 * DragCallback, because it is cast for the start and end calls.
 */
package app.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 拖拽
 */
public class DragDetector extends BaseGestureDetector {

    public static final PointF ZERO_POINT = new PointF();

    public final OnMoveListener listener;

    public PointF focus;
    public PointF lastFocus;

    public PointF translation = new PointF();
    public PointF delta = new PointF();

    public DragDetector(Context context, OnMoveListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onUpdate(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                recordEvent(event);
                final float pressure = prevPressure / startPressure;
                // The current event becomes the new start only when its pressure stays above 0.67
                // of the start pressure and the listener agrees. For example, start 0.6 and
                // current 0.5 give 0.83, so the start may move; a current pressure of 0.3 gives
                // 0.5, and the old start stays.
                if (pressure > 0.67f) {
                    if (listener.shouldMove(this)) {
                        startEvent.recycle();
                        startEvent = MotionEvent.obtain(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // the listener is expected to be a DragCallback
                ((DragCallback) listener).onMoveEnd(this);
                reset();
                break;
        }
    }

    @Override
    public void onBegin(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                ((DragCallback) listener).allowMove(this);
                inProgress = true;
                break;
            case MotionEvent.ACTION_DOWN:
                reset();
                startEvent = MotionEvent.obtain(event);
                recordEvent(event);
                break;
        }
    }

    @Override
    public void recordEvent(MotionEvent event) {
        super.recordEvent(event);
        focus = centroid(event);
        lastFocus = centroid(startEvent);

        // A change in pointer count gives ZERO_POINT, so adding or lifting a finger does not shift
        // the mean into a jump. Otherwise focus (120,80) minus lastFocus (100,50) gives (20,30).
        delta = startEvent.getPointerCount() != event.getPointerCount()
                ? ZERO_POINT
                : new PointF(focus.x - lastFocus.x, focus.y - lastFocus.y);

        // reset never clears translation, so it keeps summing deltas across every gesture this
        // detector sees.
        translation.x += delta.x;
        translation.y += delta.y;
    }

    public final PointF centroid(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        float sumX = 0, sumY = 0;
        for (int i = 0; i < pointerCount; i++) {
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        // Takes the mean of all pointers, e.g. pointers at (0,0) and (10,20) give (5,10).
        final float divider = pointerCount;
        return new PointF(sumX / divider, sumY / divider);
    }

    /**
     * Default listener: it answers true to both questions and does nothing at the end; onBegin
     * ignores the allowMove result.
     */
    public static class DragCallback implements DragDetector.OnMoveListener {
        public boolean allowMove(DragDetector detector) {
            return true;
        }

        public boolean shouldMove(DragDetector detector) {
            return true;
        }

        public void onMoveEnd(DragDetector detector) { }
    }

    public interface OnMoveListener {

        /**
         * Called on subsequent moves.
         */
        public boolean shouldMove(DragDetector detector);
    }
}
