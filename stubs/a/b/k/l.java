package a.b.k;

import android.app.Activity;

/**
 * Stand-in for AppCompat's activity base (AppCompatActivity), which Google's Maven serves and
 * this build can't reach: a plain Activity.
 */
public class l extends Activity {
}
