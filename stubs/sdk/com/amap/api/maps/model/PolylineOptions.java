// Stand-in for the AMap (Gaode) map SDK: line settings (nothing is drawn).
package com.amap.api.maps.model;

public class PolylineOptions {
    public PolylineOptions add(LatLng point) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
