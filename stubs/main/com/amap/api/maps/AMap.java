// Stand-in for the AMap maps SDK controller (com.amap.api.maps.AMap). No rendering: it drives the
// LocationSource of the my-location layer like the SDK does; camera, style, language and lines are
// taken and not drawn.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public class AMap {
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
    };

    void onResume() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(myLocationListener);
        }
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /**
     * Replaces the source; an enabled layer hands over from the old source to the new one.
     */
    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(myLocationListener);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Enabling the layer activates the location source; disabling it deactivates the source.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void setMapLanguage(String language) {
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }
}
