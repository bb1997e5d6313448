// Stand-in for the AMap maps SDK camera change (com.amap.api.maps.CameraUpdate).
package com.amap.api.maps;

public class CameraUpdate {
    final Float zoom;

    CameraUpdate(Float zoom) {
        this.zoom = zoom;
    }
}
