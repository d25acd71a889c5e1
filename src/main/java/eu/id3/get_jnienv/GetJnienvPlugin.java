/*
 * Flutter plugin that loads the get_jnienv native library and calls its initializeJavaVM on engine
 * attach.
 */
package eu.id3.get_jnienv;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class GetJnienvPlugin implements FlutterPlugin {

    static {
        System.loadLibrary("get_jnienv");
    }

    
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        initializeJavaVM();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // No-op
    }

    /**
     * Bound to the get_jnienv library loaded in the static block.
     */
    native void initializeJavaVM();
}
