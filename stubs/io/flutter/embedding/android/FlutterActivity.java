// Stand-in for io.flutter.embedding.android.FlutterActivity of the Flutter embedding (the host):
// an Activity that owns a FlutterEngine and registers the app's plugins with it. No Dart runs.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private static final String TAG = "FlutterActivity";
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new engine is made on each onCreate and no Dart runs; Flutter's activity may reuse a
        // cached engine and starts the Dart entrypoint.
        flutterEngine = new FlutterEngine(this);
        // As the real embedding does: the app's registrant is found by name, so an app without plugins needs none.
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.e(TAG, "Could not register the plugins through GeneratedPluginRegistrant", e);
        }
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        flutterEngine = null;
        super.onDestroy();
    }

    /** The engine between onCreate and onDestroy, null otherwise. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
