/*
 * A Flutter activity launched with the cached engine id "home" and an optional route. Once the
 * Flutter UI is first drawn, a route taken from the launch intent is handed to
 * FlutterEngineManager.setInitialRoute2.
 */
package com.bralevan.app.android.selfbalancingcar.appbase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.util.FlutterEngineManager
import io.flutter.embedding.android.FlutterActivity

class MaskFlutterActivity : FlutterActivity() {

    companion object Launcher {
        const val TAG = "MaskFlutterActivity"
        const val DISPLAY_NAME = "flutter mask"
        const val EXTRA_CACHED_ENGINE_ID = "cached_engine_id"
        const val EXTRA_ROUTE = "extra_route"
        const val EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity"

        fun start(context: Context, route: String?) {
            // The extras ask for the engine cached under "home" and for that engine to be kept
            // when this activity is destroyed; a null route is stored as a null extra.
            val intent = Intent(context, MaskFlutterActivity::class.java)
                .putExtra(EXTRA_CACHED_ENGINE_ID, "home")
                .putExtra(EXTRA_ROUTE, route)
                .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, false)
            context.startActivity(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
        intent.getStringExtra(EXTRA_ROUTE).let {
            // TextUtils.isEmpty treats both null and "" as empty, so setInitialRoute2 is only
            // called with a real route.
            if (!TextUtils.isEmpty(it)) {
                FlutterEngineManager.setInitialRoute2(it)
            }
        }
    }
}
