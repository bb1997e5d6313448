// Stand-in for the AMap maps SDK line options (com.amap.api.maps.model.PolylineOptions). Nothing
// is drawn, so the points and color are not kept.
package com.amap.api.maps.model;

public class PolylineOptions {
    public PolylineOptions add(LatLng point) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
