// Stand-in for the Flutter engine's MethodChannel (io.flutter.plugin.common), which no registry
// serves: a named channel on one end of a BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Sends the call to the other end's handler of this channel; result may be null. */
    public void invokeMethod(String method, Object arguments, Result result) {
        // Passes arguments as is, unlike Flutter, which encodes them with the codec and rejects
        // unsupported types.
        messenger.send(name, new MethodCall(method, arguments), result);
    }
}
