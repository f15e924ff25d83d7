package a.q.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager: shows the adapter's current page, filling the
 * pager, and turns to the next or previous page on a horizontal swipe, telling its listener.
 */
public class b_2 extends FrameLayout {

    /** Stand-in for ViewPager.OnPageChangeListener. */
    public interface j {
        /** scrolled */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** scroll state: 0 idle, 1 dragging, 2 settling */
        void b(int state);

        /** page selected */
        void c(int position);
    }

    private a_2 adapter;
    private j listener;
    private int current;
    private Object page;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(a_2 adapter) {
        removePage();
        this.adapter = adapter;
        current = 0;
        showPage();
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored here, whereas ViewPager clamps them to the first or last
        // page.
        if (adapter == null || item == current || item < 0 || item >= adapter.a()) {
            return;
        }
        removePage();
        current = item;
        showPage();
        if (listener != null) {
            listener.c(item);
        }
    }

    public void setOnPageChangeListener(j listener) {
        this.listener = listener;
    }

    private void removePage() {
        if (adapter != null && page != null) {
            adapter.a(this, current, page);
        }
        page = null;
    }

    /**
     * Only the current page exists and other children are hidden, whereas ViewPager also keeps
     * neighbouring pages and moves pages with the finger.
     */
    private void showPage() {
        if (adapter != null && current < adapter.a()) {
            page = adapter.a(this, current);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setVisibility(adapter.a(child, page) ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /** Follows a swipe; true while it is dragging, so the pages' own clicks are cancelled. */
    private boolean track(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    if (listener != null) listener.b(1);
                }
                if (dragging && listener != null && getWidth() > 0) {
                    int position = dx > 0 ? current - 1 : current;
                    float offset = dx > 0 ? 1 - dx / getWidth() : -dx / getWidth();
                    listener.a(position, offset, (int) (offset * getWidth()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) listener.b(2);
                    // Any release past the touch slop turns the page, where ViewPager weighs fling
                    // velocity and distance against the page width.
                    if (Math.abs(dx) > touchSlop) {
                        setCurrentItem(dx < 0 ? current + 1 : current - 1);
                    }
                    if (listener != null) listener.b(0);
                }
                break;
        }
        return dragging;
    }
}
