package a.b.k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;

/**
 * Stand-in for AppCompat's alert dialog (androidx.appcompat.app.AlertDialog) and its builder
 * a_2, on the platform's AlertDialog.
 */
public class k extends AlertDialog {

    public k(Context context, int theme) {
        super(context, theme);
    }

    public static class a_2 {
        public final AlertController.b_2 a_5;
        private final int theme;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public a_2(Context context) {
            this(context, 0);
        }

        public a_2(Context context, int theme) {
            this.a_5 = new AlertController.b_2(context);
            this.theme = theme;
        }

        /** Positive button. */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** Negative button; a null listener only closes the dialog. */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** Creates the dialog from the parameters set so far. */
        public k a() {
            AlertController.b_2 p = a_5;
            k dialog = new k(p.a, theme);
            if (p.f != null) {
                dialog.setTitle(p.f);
            }
            if (p.h != null) {
                dialog.setMessage(p.h);
            }
            // Only the custom view z is applied; a layout id in y and the spacing flag E are
            // ignored, whereas AppCompat's builder inflates a layout id and honours that spacing.
            if (p.z != null) {
                dialog.setView(p.z);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(p.r);
            dialog.setOnKeyListener(p.u);
            return dialog;
        }
    }
}
