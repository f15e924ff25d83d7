package app.camera.view;

import android.content.Context;
import android.widget.ImageView;

/** 图片视图基类: the photo viewer's page view*/
public class BaseView extends ImageView {
    /**
     * Only this constructor exists, so layout XML cannot inflate this view.
     */
    public BaseView(Context context) {
        super(context);
    }
}
