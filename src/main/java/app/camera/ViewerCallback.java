/*
 * Holds a photo pager adapter and a NamedWidget for a ViewHost ready callback; onReady is empty,
 * so readiness triggers nothing here.
 */
package app.camera;

import app.util.NamedWidget;
import app.camera.view.ViewHost;

import com.alrofen.double_camera.PhotoViewerActivity;

/** 图片查看回调*/
public class ViewerCallback implements ViewHost.ReadyCallback {
    public final NamedWidget widget;
    public final PhotoViewerActivity.PhotoPagerAdapter viewer;
    public ViewerCallback(PhotoViewerActivity.PhotoPagerAdapter viewer, NamedWidget widget) {
        this.viewer = viewer;
        this.widget = widget;
    }

    @Override
    public void onReady() {

    }
}
