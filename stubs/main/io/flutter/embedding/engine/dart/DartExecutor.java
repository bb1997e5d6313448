// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor. No Dart code runs: the
// executor keeps, per channel, the calls the app sent (the Dart side's inbox) and the app's
// handlers, which callFromDart reaches as the Dart side would.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    /** Which Dart function to start. */
    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        /** The app's main() function. */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    private final Map<String, List<MethodCall>> sent = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartEntrypoint entrypoint;
    private boolean destroyed;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null || destroyed) {
            return;
        }
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null && !destroyed;
    }

    /** Called by FlutterEngine.destroy; later messages are dropped. */
    public void onDetached() {
        destroyed = true;
    }

    @Override
    public void send(String channel, MethodCall call) {
        // Like the real engine, a message to an engine that runs no Dart code is dropped.
        if (!isExecutingDart()) {
            return;
        }
        List<MethodCall> calls = sent.get(channel);
        if (calls == null) {
            calls = new ArrayList<>();
            sent.put(channel, calls);
        }
        calls.add(call);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** The calls the app has sent to the Dart side on this channel, oldest first. */
    public List<MethodCall> getSentCalls(String channel) {
        List<MethodCall> calls = sent.get(channel);
        return calls == null ? new ArrayList<MethodCall>() : new ArrayList<>(calls);
    }

    /**
     * Makes a call from the Dart side on this channel: the app's handler answers through result,
     * and a channel without a handler answers notImplemented.
     */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
