package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for AppCompat's AlertController: only b_2, the parameters that the dialog builder
 * a.b.k.k.a_2 collects.
 */
public class AlertController {

    public static class b_2 {
        public final Context a;
        /** title */
        public CharSequence f;
        /** message */
        public CharSequence h;
        public boolean r = true;
        public DialogInterface.OnKeyListener u;
        /** layout id of a custom view, 0 for none */
        public int y;
        /** custom view */
        public View z;
        /** whether the custom view has its own spacing */
        public boolean E;

        public b_2(Context context) {
            this.a = context;
        }
    }
}
