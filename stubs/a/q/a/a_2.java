package a.q.a;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the support library's PagerAdapter, as the pager b_2 uses it. */
public abstract class a_2 {

    /** Number of pages. */
    public abstract int a();

    /** Whether view is the page's view for the object that a(ViewGroup, int) returned. */
    public abstract boolean a(View view, Object object);

    /** Makes the page at position in container and returns its object. */
    public abstract Object a(ViewGroup container, int position);

    /** Removes the page at position, given its object, from container. */
    public abstract void a(ViewGroup container, int position, Object object);
}
