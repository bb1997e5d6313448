// Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity: an activity that shows a
// Flutter engine's UI. Here it shows an empty view; onCreate takes the engine and lets the
// subclass configure it, and the first resume stands in for the first Flutter frame.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {

    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    private FlutterEngine flutterEngine;
    private boolean uiDisplayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine != null && attachToEngineAutomatically()) {
            configureFlutterEngine(flutterEngine);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!uiDisplayed && flutterEngine != null) {
            uiDisplayed = true;
            onFlutterUiDisplayed();
        }
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            detachFromFlutterEngine();
        }
        super.onDestroy();
    }

    /** Called once, when the engine's first frame is shown. */
    public void onFlutterUiDisplayed() {
    }

    public boolean attachToEngineAutomatically() {
        return true;
    }

    /** Lets the subclass set up channels on the engine before its UI shows. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The activity lets go of the engine; a cached engine lives on. */
    public void detachFromFlutterEngine() {
        flutterEngine = null;
    }

    /** The id of the cached engine to show, from the intent extra "cached_engine_id". */
    public String getCachedEngineId() {
        return getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        String engineId = getCachedEngineId();
        return engineId == null ? null : FlutterEngineCache.getInstance().get(engineId);
    }

    public Activity getActivity() {
        return this;
    }
}
