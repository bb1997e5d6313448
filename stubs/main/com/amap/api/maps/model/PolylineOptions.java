// Stand-in for the AMap maps SDK line options (com.amap.api.maps.model.PolylineOptions). It keeps
// the line's points, as the SDK does; nothing is drawn, so the color is not kept.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
