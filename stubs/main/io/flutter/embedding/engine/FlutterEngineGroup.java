// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngineGroup: makes engines that run
// the default entrypoint.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {

    public FlutterEngineGroup(Context context) {
    }

    public FlutterEngine createAndRunDefaultEngine(Context context) {
        FlutterEngine engine = new FlutterEngine(context);
        engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        return engine;
    }
}
