package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import b.b.b.a.a.b_2;
import b.b.b.a.a.d_2;

/**
 * Stand-in for the ad banner of Google's ad service, which is not rebuilt here: it loads nothing
 * from a network, and a load answers at once through the listener as loaded, so the banner shows.
 */
public class AdView extends FrameLayout {
    private b_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    /** load */
    public void a(d_2 request) {
        if (listener != null) {
            listener.d();
        }
    }

    /** destroy: nothing is held */
    public void a() {
        listener = null;
    }

    /** pause: nothing runs */
    public void b() {
    }

    /** resume: nothing runs */
    public void c() {
    }
}
