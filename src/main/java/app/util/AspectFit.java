/*
 * Fits a source of w1 by h1 into a target of w0 by h0, keeping the source's aspect ratio, either
 * as a centered Rect or as a width and height pair.
 */
package app.util;

import android.graphics.Rect;

public class AspectFit {

    public static void fitRect(Rect rect, float w0, float h0, float w1, float h1) {
        float fitHeight, fitWidth;

        // A source taller in ratio fills the full height and is centered across the width. A
        // 1000x500 target with a 300x400 source gives width 375, left 312 and right 687.
        if (h1 / w1 > h0 / w0) {
            fitWidth    =   (w1 * h0) / h1;
            rect.left   =   (int)( (w0 - fitWidth) / 2f );
            rect.top    =   0;
            rect.right  =   rect.left + (int)fitWidth;
            rect.bottom =   (int)h0;
        } else {
            fitHeight   =   (h1 * w0) / w1;
            rect.left   =   0;
            rect.top    =   (int)( (h0 - fitHeight) / 2f );
            rect.right  =   (int)w0;
            rect.bottom =   rect.top + (int)fitHeight;
        }
    }

    public static void fitSize(int size[], float w0, float h0, float w1, float h1) {
        float ratio = w1 / h1;
        float ratio0 = w0 / h0;

        int width, height;
        // Uses the same choice by width over height: a narrower source fills the height, otherwise
        // the width, with no centering offset.
        if (ratio < ratio0) {
            height = (int) h0;
            width = (int) (ratio * h0);
        } else {
            width = (int) w0;
            height = (int) (w0 / ratio);
        }

        size[0] = width;
        size[1] = height;
    }

}
