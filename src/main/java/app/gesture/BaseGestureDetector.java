/*
 * Base for touch gesture detectors: onTouchEvent strips the pointer index from the action and
 * sends it to onBegin until inProgress is set, then to onUpdate. recordEvent keeps its own copy of
 * the latest event and reads the pressure at the action pointer of that event and of startEvent;
 * reset recycles both stored copies and clears inProgress.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector {

    public final Context context;
    public boolean inProgress;

    public MotionEvent startEvent;
    public MotionEvent prevEvent;

    public float startPressure;
    public float prevPressure;

    public abstract void onUpdate(int action,MotionEvent event);
    public abstract void onBegin(int action, MotionEvent event);

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (!inProgress) {
            onBegin(action, event);
        } else {
            onUpdate(action, event);
        }
        return true;
    }

    /**
     * Resets the internal state.
     */
    public void reset() {
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        inProgress = false;
    }

    public void recordEvent(MotionEvent event) {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }

        prevEvent   = MotionEvent.obtain(event);
        prevPressure    = event.getPressure(event.getActionIndex());
        // startEvent is read without a null check, so a subclass must set it before its first
        // recordEvent call.
        startPressure = startEvent.getPressure(startEvent.getActionIndex());
    }

}
