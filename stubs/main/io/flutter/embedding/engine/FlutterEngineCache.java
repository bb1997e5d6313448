// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngineCache: engines kept by id so an
// activity can pick up an engine that was started earlier.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {

    private static FlutterEngineCache instance;

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        if (instance == null) {
            instance = new FlutterEngineCache();
        }
        return instance;
    }

    /** Stores the engine under this id. */
    public void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    public FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public void clear() {
        engines.clear();
    }
}
