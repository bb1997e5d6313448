// Stand-in for Flutter's io.flutter.embedding.engine.systemchannels.NavigationChannel: sends route
// calls to the Dart side on the "flutter/navigation" channel.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class NavigationChannel {

    public static final String CHANNEL = "flutter/navigation";

    private final MethodChannel channel;

    public NavigationChannel(DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor, CHANNEL);
    }

    public void setInitialRoute(String initialRoute) {
        channel.invokeMethod("setInitialRoute", initialRoute);
    }
}
