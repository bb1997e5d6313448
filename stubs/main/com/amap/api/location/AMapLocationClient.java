// Stand-in for the AMap location SDK client (com.amap.api.location.AMapLocationClient). It asks the
// platform LocationManager for fixes (GPS in high-accuracy and device-sensor modes, network
// otherwise) and hands each one to the listener as an AMapLocation on the main looper. A missing
// permission or provider is reported as a failed fix, as the SDK does.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // High-accuracy mode uses GPS alone here, while the SDK's high-accuracy mode combines GPS
        // with network positioning.
        String provider = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (manager == null) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location service");
            return;
        }
        try {
            manager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener, Looper.getMainLooper());
            started = true;
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(new AMapLocation(last));
            }
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing");
        } catch (IllegalArgumentException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "provider " + provider + " not available");
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void fail(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        deliver(location);
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(location);
        }
    }
}
