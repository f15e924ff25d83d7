package com.alrofen.xgallery;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the maker's gallery pager view: the pager a.q.a.b_2 as it is. */
public class GalleryViewPager extends a.q.a.b_2 {

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
