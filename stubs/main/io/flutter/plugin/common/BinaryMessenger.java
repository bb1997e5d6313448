// Stand-in for the Flutter engine's message transport (io.flutter.plugin.common.BinaryMessenger).
// The real engine carries encoded bytes to Dart code; this stand-in has no Dart side and carries
// the method calls themselves, so a test can read what the app sent and call into the app.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sends a call from the app to the Dart side on this channel. */
    void send(String channel, MethodCall call);

    /** Sets the app's handler for calls that the Dart side makes on this channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
