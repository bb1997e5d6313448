// Stand-in for the AMap maps SDK camera factory (com.amap.api.maps.CameraUpdateFactory).
package com.amap.api.maps;

public class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate();
    }
}
