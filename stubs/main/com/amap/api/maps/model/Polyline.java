// Stand-in for the AMap maps SDK line handle (com.amap.api.maps.model.Polyline). Nothing is drawn.
package com.amap.api.maps.model;

public class Polyline {
    public void remove() {
    }
}
