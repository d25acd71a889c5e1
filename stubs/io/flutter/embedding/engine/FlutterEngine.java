// Stand-in for io.flutter.embedding.engine.FlutterEngine of the Flutter embedding (the host):
// no Dart VM; its DartExecutor is an in-process messenger, its plugin registry attaches plugins to it.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    /** The messenger of the engine: what the Dart side would send on, a test sends on. */
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Detaches every plugin. */
    public void destroy() {
        // Only the plugins are detached here; Flutter's destroy also shuts down the Dart executor
        // and releases the native engine.
        plugins.removeAll();
    }
}
