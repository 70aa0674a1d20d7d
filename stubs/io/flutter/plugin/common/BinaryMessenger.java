// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common), which no registry
// serves. One object is one end of the link between the platform and Dart: a call sent on one end
// reaches the handler that the other end set for that channel name, and goes nowhere when none is.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final BinaryMessenger otherEnd;

    /** Makes the platform's end; {@link #otherEnd()} is Dart's. */
    public BinaryMessenger() {
        otherEnd = new BinaryMessenger(this);
    }

    private BinaryMessenger(BinaryMessenger otherEnd) {
        this.otherEnd = otherEnd;
    }

    public BinaryMessenger otherEnd() {
        return otherEnd;
    }

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = otherEnd.handlers.get(channel);
        // Calls the handler synchronously, unlike Flutter; with no handler, result is never
        // called, where Flutter calls notImplemented.
        if (handler != null) {
            handler.onMethodCall(call, result);
        }
    }
}
