package S1;

import android.app.Activity;

/**
 * Stand-in for the UI host's activity (the Flutter host that MainActivity extends), which no
 * registry here serves. It adds nothing to android.app.Activity.
 */
public class d_2 extends Activity {
}
