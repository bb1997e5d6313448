// Stand-in for the AMap maps SDK UI settings (com.amap.api.maps.UiSettings). Nothing is drawn.
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
