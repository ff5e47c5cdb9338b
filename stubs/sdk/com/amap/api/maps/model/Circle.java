// Stand-in for the AMap (Gaode) map SDK: a circle on an AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Circle {
    private final AMap map;
    private int fillColor;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.fillColor = options.fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Centre, radius, stroke width and visibility setters are empty here, unlike AMap's Circle.
     */
    public void setStrokeWidth(float width) {
    }

    public void setCenter(LatLng center) {
    }

    public void setRadius(double radius) {
    }

    public void setVisible(boolean visible) {
    }

    public void remove() {
        map.remove(this);
    }
}
