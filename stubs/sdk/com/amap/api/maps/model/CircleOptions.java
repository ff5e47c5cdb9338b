// Stand-in for the AMap (Gaode) map SDK: circle settings (only the fill colour is kept).
package com.amap.api.maps.model;

public class CircleOptions {
    int fillColor;

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
