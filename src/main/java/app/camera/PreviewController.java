package app.camera;

/**
 * Implemented by the preview owner; reload and cancelAll are its only two operations.
 */
public interface PreviewController {
    public void reload();
    public void cancelAll();
}
