// Stand-in for the AMap maps SDK marker image (com.amap.api.maps.model.BitmapDescriptor).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
}
