/*
 * Keeps the app's Flutter engines and their method channel in one process-wide singleton.
 * initDefaultEngine runs once per lifetime: it builds three engines from a shared
 * FlutterEngineGroup, then a standalone default engine. All of them are registered in
 * FlutterEngineCache, and a MethodChannel is opened on the default engine. navigateTo and
 * setInitialRoute2 send calls over that channel, so they need initDefaultEngine to have run and
 * destroyEngines not to have run since. The remaining helpers read location permission, provider
 * state, SDK level and free storage, and print what they check.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.FlutterEngineGroup
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel

object FlutterEngineManager {
    /**
     * methodChannel is always created on defaultEngine's DartExecutor, and both are cleared
     * together in destroyEngines.
     */
    private var defaultEngine: FlutterEngine? = null
    private var homeEngine: FlutterEngine? = null
    private var maskHomeEngine: FlutterEngine? = null
    private var nfcEngine: FlutterEngine? = null
    private var methodChannel: MethodChannel? = null
    const val TOOLS_TAG: String = "FlutterTools"
    // 使用 const val 定义常量
    const val CHANNEL_NAME = "net.bralevan.smartmask/flutter_call"
    const val HOME_ENGINE_ID = "home"
    const val MASK_HOME_ENGINE_ID = "maskHome"
    const val NFC_ENGINE_ID = "engine_nfc"
    // 销毁引擎
    @JvmStatic
    fun destroyEngines() {
        // An engine is destroyed only while its Dart code is executing. The default engine, its
        // channel and the FlutterEngineCache entries are let go, so the next initDefaultEngine
        // starts new engines.
        defaultEngine?.let {
            if (it.dartExecutor.isExecutingDart) {
                it.destroy()
            }
        }
        homeEngine?.let {
            if (it.dartExecutor.isExecutingDart) {
                it.destroy()
            }
        }
        maskHomeEngine?.let {
            if (it.dartExecutor.isExecutingDart) {
                it.destroy()
            }
        }
        nfcEngine?.let {
            if (it.dartExecutor.isExecutingDart) {
                it.destroy()
            }
        }
        defaultEngine = null
        methodChannel = null
        FlutterEngineCache.getInstance().clear()
    }
    // channel调用flutter跳转页面的函数
    @JvmStatic
    fun navigateTo(route: String) {
        // The route string itself is the method name sent to Dart, with an empty string as
        // argument; a null channel throws NullPointerException here.
        methodChannel!!.invokeMethod(route, "")
    }

    @JvmStatic
    fun setInitialRoute2(route: String?) {
        // Unlike navigateTo, the method name is fixed and the route travels as the argument, which
        // may be null.
        methodChannel!!.invokeMethod("setInitRoute", route)
    }
    

    @JvmStatic
    fun initDefaultEngine(context: Context?) {
        // This null check makes repeat calls no-ops until destroyEngines clears defaultEngine.
        if (defaultEngine == null) {
            // The group engines are built and cached first, so the put below lands after them.
            initEngineGroup(context)
            defaultEngine = FlutterEngine(context!!)
            defaultEngine!!.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            defaultEngine!!.getNavigationChannel().setInitialRoute("/")
            methodChannel = MethodChannel(defaultEngine!!.getDartExecutor(), CHANNEL_NAME)
            // This uses the same "home" key that initEngineGroup just filled, so the cache entry
            // for "home" ends up holding defaultEngine rather than homeEngine.
            FlutterEngineCache.getInstance().put("home", defaultEngine)
        }
    }

    /**
     * Returns the free bytes of the primary external storage directory as a decimal string;
     * message is only printed.
     */
    fun getStorageFreeSpace(message: String): String {
        println("传递的参数是$message")
        val freeSpace = Environment.getExternalStorageDirectory().freeSpace
        return freeSpace.toString()
    }

    fun getDefaultEngine(): FlutterEngine? {
        return defaultEngine
    }

    fun setDefaultEngine(engine: FlutterEngine?) {
        defaultEngine = engine
    }

    fun getMethodChannel(): MethodChannel? {
        return methodChannel
    }

    fun setMethodChannel(channel: MethodChannel?) {
        methodChannel = channel
    }

     fun isLocationAvailable(context: Context): Boolean {
         return hasLocationPermission(context) && isLocationServiceEnabled(context)
    }

    fun hasLocationPermission(context: Context): Boolean {
       val coarsePerm =  ContextCompat.checkSelfPermission (context, Manifest.permission.ACCESS_COARSE_LOCATION)
           val finePerm =  ContextCompat.checkSelfPermission (context, Manifest.permission.ACCESS_FINE_LOCATION)
       println("检查粗略定位权限$coarsePerm")
           println("检查精确定位权限$finePerm")
           // Either coarse or fine location is enough for this to return true.
           return coarsePerm == PackageManager.PERMISSION_GRANTED || finePerm == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationServiceEnabled(context: Context): Boolean {
        val locationManager =context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
       val gpsEnabled =         locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER)
           val networkEnabled =         locationManager.isProviderEnabled (LocationManager.NETWORK_PROVIDER)
           println("GPS 定位是否开启$gpsEnabled")
           println("检查网络定位是否开启$networkEnabled")
           // Either the GPS or the network provider being enabled is enough.
           return gpsEnabled || networkEnabled
    }

    fun getSdkVersion (): Int {
       return Build.VERSION.SDK_INT
    }

    fun openLocationSettings (context: Context) {
       val intent = Intent (Settings.ACTION_LOCATION_SOURCE_SETTINGS)
           context.startActivity (intent)
    }

    
    /**
     * Engines created from one FlutterEngineGroup share resources; each starts the default Dart
     * entrypoint immediately, and its route is set afterwards. homeEngine keeps the default route
     * while the other two get their own.
     */
    fun initEngineGroup(context: Context?) {
        val flutterEngineGroup = FlutterEngineGroup(context!!)

        // Create and execute engines
        homeEngine = flutterEngineGroup.createAndRunDefaultEngine(context)
        maskHomeEngine = flutterEngineGroup.createAndRunDefaultEngine(context)
        maskHomeEngine?.navigationChannel?.setInitialRoute("/maskHome")
        
        nfcEngine = flutterEngineGroup.createAndRunDefaultEngine(context)
        nfcEngine?.navigationChannel?.setInitialRoute("/screen1")

        // Cache engines
        FlutterEngineCache.getInstance().put(HOME_ENGINE_ID, homeEngine)
        FlutterEngineCache.getInstance().put(MASK_HOME_ENGINE_ID, maskHomeEngine)
        FlutterEngineCache.getInstance().put(NFC_ENGINE_ID, nfcEngine)
    }
}
