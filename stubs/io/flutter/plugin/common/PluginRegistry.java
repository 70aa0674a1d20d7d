// Stand-in for the Flutter engine's PluginRegistry (io.flutter.plugin.common), which no registry
// serves. The Flutter host hands a Registrar to the plugin's registerWith.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
