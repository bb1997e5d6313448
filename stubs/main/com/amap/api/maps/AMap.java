// Stand-in for the AMap maps SDK controller (com.amap.api.maps.AMap). No rendering: it holds the
// camera, the my-location layer and the polylines, and drives the LocationSource like the SDK does.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private float zoom = 10f;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private String mapLanguage = "zh_cn";
    private final UiSettings uiSettings = new UiSettings();
    final List<Polyline> polylines = new ArrayList<Polyline>();

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
        }
    };

    void onResume() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(myLocationListener);
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update != null && update.zoom != null) {
            zoom = update.zoom;
        }
    }

    public float getZoom() {
        return zoom;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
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
     * Enabling the layer activates the location source with a listener that keeps the last fix;
     * disabling it deactivates the source.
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

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setMapLanguage(String language) {
        mapLanguage = language;
    }

    public String getMapLanguage() {
        return mapLanguage;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        return line;
    }

    /**
     * The lines still on the map, oldest first.
     */
    public List<Polyline> getPolylines() {
        List<Polyline> shown = new ArrayList<Polyline>();
        for (Polyline line : polylines) {
            if (!line.isRemoved()) {
                shown.add(line);
            }
        }
        return shown;
    }
}
