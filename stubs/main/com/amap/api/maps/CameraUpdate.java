// Stand-in for the AMap maps SDK camera change (com.amap.api.maps.CameraUpdate).
package com.amap.api.maps;

public class CameraUpdate {
}
