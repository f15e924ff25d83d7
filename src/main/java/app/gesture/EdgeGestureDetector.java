/*
 * Base for two-finger detectors that must know whether a touch lies near the screen border. After
 * the base bookkeeping, recordEvent stores the vector from pointer 0 to pointer 1 for both the
 * start event and the current event, so subclasses can compare the two. isEdgeTouch tests pointer
 * positions against a margin of the system edge slop inside the display size.
 */
package app.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class EdgeGestureDetector extends BaseGestureDetector {
        public final float edgeSlop;
        public float maxX;
        public float maxY;
        public float startDeltaX;
        public float startDeltaY;
        public float deltaX;
        public float deltaY;

        public EdgeGestureDetector(Context context) {
            super(context);
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            edgeSlop = configuration.getScaledEdgeSlop();
        }

        @Override
        public void recordEvent(MotionEvent event) {
            super.recordEvent(event);

            float x0, y0;
            x0 = startEvent.getX(0);
            y0 = startEvent.getY(0);
            // Pointer index 1 is read unchecked, so both events need at least two pointers.
            final float startY1 = startEvent.getY(1);
            final float startX1 = startEvent.getX(1);
            startDeltaX = startX1 - x0;
            startDeltaY = startY1 - y0;

            x0 = event.getX(0);
            y0 = event.getY(0);
            final float y1 = event.getY(1);
            final float x1 = event.getX(1);
            deltaX = x1 - x0;
            deltaY = y1 - y0;
        }

        public boolean isEdgeTouch(MotionEvent event) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            maxX = metrics.widthPixels - edgeSlop;
            maxY = metrics.heightPixels - edgeSlop;
            final float x0 = event.getRawX();
            final float y0 = event.getRawY();
            // With one pointer, x1 and y1 are 0, which counts as an edge touch whenever edgeSlop
            // is positive.
            final float x1 = 1 < event.getPointerCount()
                    ? event.getX() - event.getRawX() + event.getX(1)  // correction from relative coordinate
                    : 0f;
            final float y1 = 1 < event.getPointerCount()
                    ? event.getY() - event.getRawY() + event.getY(1)  // correction from relative coordinate
                    : 0f;
            final boolean edgeTouchedFirstPointer = x0 < edgeSlop || y0 < edgeSlop || x0 > maxX || y0 > maxY;
            final boolean edgeTouchedSecondPointer = x1 < edgeSlop || y1 < edgeSlop || x1 > maxX || y1 > maxY;
            // Any one pointer inside the margin returns true. With a 1080-wide display and
            // edgeSlop 24, maxX is 1056, so an x of 10 or 1070 is at the edge.
            if (edgeTouchedFirstPointer && edgeTouchedSecondPointer) {
                return true;
            } else if (edgeTouchedFirstPointer) {
                return true;
            } else if (edgeTouchedSecondPointer) {
                return true;
            } else {
                return false;
            }
        }
    }
