/*
 * Adds the app's two plugins to a FlutterEngine's plugin registry.
 */
package io.flutter.plugins;

import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine, as the Flutter tool generates it from the plugins the app
 * depends on. FlutterActivity finds it by name.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    // Each add sits in its own try. A plugin whose construction or registration throws an
    // Exception is logged under TAG, and the other plugin is still added, so no Exception leaves
    // registerWith.
    try {
      flutterEngine.getPlugins().add(new eu.id3.get_jnienv.GetJnienvPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin get_jnienv, eu.id3.get_jnienv.GetJnienvPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new eu.id3.plugins.tachyoniq_decoder.TachyoniqDecoderPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin tachyoniq_decoder, eu.id3.plugins.tachyoniq_decoder.TachyoniqDecoderPlugin", e);
    }
  }
}
