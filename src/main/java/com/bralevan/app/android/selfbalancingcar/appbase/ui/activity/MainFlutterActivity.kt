/*
 * Hosts Flutter on the engine cached as "home" and answers Flutter method calls that open
 * Bluetooth or NFC settings or report location availability, the SDK level and free external
 * storage. The call handler is set on FlutterEngineManager's channel while the engine is
 * configured. The task label and icon are reapplied at several lifecycle points. Helpers request
 * Bluetooth and nearby-device permissions or open settings, and fall back to the app details page
 * when a settings screen cannot be opened.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.activity

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.util.FlutterEngineManager
import com.bralevan.app.android.selfbalancingcar.appbase.R
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainFlutterActivity : FlutterActivity() {

    public override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    override fun attachToEngineAutomatically(): Boolean =
        super.attachToEngineAutomatically()


    fun getSdkInt(): Int {
        return Build.VERSION.SDK_INT
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // The !! throws if the manager has no channel, which fails engine setup; every branch
        // replies exactly once, and unknown names get notImplemented.
        FlutterEngineManager.getMethodChannel()!!.setMethodCallHandler { call, result ->
            println(call.method.toString())
            when (call.method) {
                "openNFCSettings" -> result.success(openNfcSettings())
                "openBluetoothSettings" -> result.success(openBluetoothSettings())
                "isLocationAvailable" -> result.success(isLocationAvailable(this))
                "getSdkInt" -> result.success(getSdkInt())
                "get_disk_space" -> {
                    // call.method is always "get_disk_space" in this branch, so that is the value
                    // printed; the reply is a decimal string, not a number.
                    result.success(getDiskSpace(call.method))
                }
                else -> result.notImplemented()
            }
        }

        // Applied at once and again one second later; the no-argument Handler posts to the looper
        // of the thread running this method.
        applyTaskDescription()

        Handler().postDelayed({
            applyTaskDescription()
        }, 1000)
    }

    /**
     * @param name 传递上的参数，来自flutter
     * @return 返回的结果传递给flutter，包括一个字符串
     * */
    fun getDiskSpace(name: String): String {
        println("传递的参数是$name")
        // freeSpace is 0 when the path names no volume; for example, 5 GiB free is returned as
        // "5368709120".
        val result: Long = Environment.getExternalStorageDirectory().freeSpace
        return result.toString()
    }

    override fun detachFromFlutterEngine() {

        super.detachFromFlutterEngine()
    }

    /**
     * A fixed id makes FlutterActivity take its engine from the engine cache instead of building
     * one, so an engine must already be cached under "home".
     */
    override fun getCachedEngineId(): String? = "home"

    fun launchSettings(action: String, newTask: Boolean = false) {
        // Any exception from starting the action, such as no activity handling it, leads to the
        // app details page; an exception thrown there reaches the caller.
        try {
            val intent = Intent(action)
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            openAppSettings(newTask)
        }
    }

    fun isLocationAvailable(context: Context): Boolean {
        return hasLocationPermission(context) && isLocationEnabled(context)
    }

    fun hasLocationPermission(context: Context): Boolean {
        val coarsePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val finePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        println("检查粗略定位权限" + coarsePermission.toString())
        println("检查精确定位权限" + finePermission.toString())

        // Either grant is enough, so coarse location alone already counts as permitted.
        return coarsePermission == PackageManager.PERMISSION_GRANTED ||
                finePermission == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        println("GPS 定位是否开启" + isGPSEnabled)
        println("检查网络定位是否开启" + isNetworkEnabled)

        return isGPSEnabled || isNetworkEnabled // GPS 或网络定位开启都算“可定位”
    }

    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
        applyTaskDescription()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1001 is the code that requestLocationPermissions uses; the branch does nothing, so the
        // results change no state.
        if (requestCode == 1001 && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            // no further action once the permissions are granted
        }
    }

    public override fun onResume() {
        super.onResume()
        applyTaskDescription()
    }

    fun requestLocationPermissions() {
        // Below S only fine location is requested; from S the Bluetooth scan and connect
        // permissions replace it, and from TIRAMISU two nearby-device entries are added, so SDK 33
        // gives four entries and SDK 30 gives one.
        val sdkInt = Build.VERSION.SDK_INT

        val permissions = mutableListOf<String>()

        if (sdkInt < Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (sdkInt >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        }

        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.NEARBY_WIFI_DEVICES)
            permissions.add("android.permission.NEARBY_DEVICES")
        }

        // 只保留尚未同意的
        val permissionsToRequest = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }

        // When every entry is already granted, no request is made and no dialog appears.
        if (permissionsToRequest.isEmpty()) return

        requestPermissions(permissionsToRequest.toTypedArray(), 1001)

    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        applyTaskDescription()
        return super.provideFlutterEngine(context)
    }


    private fun openAppSettings(newTask: Boolean = false) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The package Uri points the details screen at this app.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    private fun openBluetoothSettings(): String {
        launchSettings(Settings.ACTION_BLUETOOTH_SETTINGS, false)
        return ""
    }

    private fun openNfcSettings(): String {
        launchSettings(Settings.ACTION_NFC_SETTINGS, false)
        return ""
    }


    fun openLocationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        context.startActivity(intent)
    }

    private fun applyTaskDescription() {
        // The launcher bitmap is decoded again on each call; the app name and this icon become the
        // label and icon the system shows for this task.
        val description = ActivityManager.TaskDescription(
            resources.getString(R.string.app_name),
            BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
        )
        setTaskDescription(description)
    }
}
