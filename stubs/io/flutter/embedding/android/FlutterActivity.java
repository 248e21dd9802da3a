package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stand-in for Flutter's activity, the UI host that MainActivity extends, which no registry here
 * serves. It adds nothing to android.app.Activity.
 */
public class FlutterActivity extends Activity {
}
