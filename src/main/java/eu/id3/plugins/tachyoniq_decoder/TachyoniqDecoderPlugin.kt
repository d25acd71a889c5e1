/*
 * Flutter plugin that, when attached to an engine, registers a new TachyoniqDecoderImpl as the
 * TachyoniqDecoderApi handler on the engine's binary messenger.
 */
package eu.id3.plugins.tachyoniq_decoder

import io.flutter.embedding.engine.plugins.FlutterPlugin
import unnamed.TachyoniqDecoderApi

class TachyoniqDecoderPlugin: FlutterPlugin {

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        TachyoniqDecoderApi.setUp(flutterPluginBinding.binaryMessenger, TachyoniqDecoderImpl())
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
