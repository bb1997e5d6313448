// Stand-in for the AMap maps SDK marker image (com.amap.api.maps.model.BitmapDescriptor): keeps the
// resource id only.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
