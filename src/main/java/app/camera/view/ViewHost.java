package app.camera.view;

/** 视图宿主*/
public interface ViewHost {

    /** Told when the hosted view is ready. */
    interface ReadyCallback {
        /**
         * Carries no arguments, so the implementer must already know which view became ready.
         */
        void onReady();
    }
}
