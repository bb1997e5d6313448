// Stand-in for the AMap maps SDK view (com.amap.api.maps.MapView). It draws nothing: its AMap only
// drives the page's location source, so the page can run without the vendor's native renderer.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Activates the location source again when the my-location layer is on, so fixes resume
     * after the page paused (and deactivated) it.
     */
    public void onResume() {
        map.onResume();
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Turns off the my-location layer, which deactivates the location source as the map goes away.
     */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }
}
