package app.camera;

/**
 * Implemented by the preview owner, which the view tells when a shot starts and when it ends.
 */
public interface PreviewController {
    public void onBusyStart();
    public void onBusyEnd();
}
