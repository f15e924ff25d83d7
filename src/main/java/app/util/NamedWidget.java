package app.util;

import android.content.Context;

import app.camera.view.BaseView;

/** 命名式视图类*/
public class NamedWidget extends BaseView {
    /**
     * Title given at construction; the field is public and may be changed later.
     */
    public String title;
    public NamedWidget(Context context, String title) {
        super(context);
        this.title = title;
    }

}
