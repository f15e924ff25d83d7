package app.util;

import android.content.Context;

import app.camera.view.BaseView;

/** 命名式视图类*/
public class NamedWidget extends BaseView {
    /**
     * Path of the photo that the view shows, given at construction; the field is public and may be
     * changed later.
     */
    public String path;
    public NamedWidget(Context context, String path) {
        super(context);
        this.path = path;
    }

}
