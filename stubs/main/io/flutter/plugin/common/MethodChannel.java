// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel: a named channel between the app
// and the Dart side, carried by a BinaryMessenger (the engine's DartExecutor).
package io.flutter.plugin.common;

public class MethodChannel {

    /** Handles the calls that the Dart side makes on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one call. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sends a call to the Dart side. */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    /** Sets the handler for calls from the Dart side. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }
}
