// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine. It loads no native code and
// runs no Dart: it holds the DartExecutor that carries the method channels.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

public class FlutterEngine {

    private final DartExecutor dartExecutor;
    private final NavigationChannel navigationChannel;

    public FlutterEngine(Context context) {
        dartExecutor = new DartExecutor();
        navigationChannel = new NavigationChannel(dartExecutor);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public void destroy() {
        dartExecutor.onDetached();
    }
}
