// Stand-in for Google Play services maps: a circle on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Circle {
    private final GoogleMap map;
    private int fillColor;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.fillColor = options.fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setStrokeWidth(float width) {
    }

    /**
     * Centre, radius, stroke and visibility setters store nothing here, unlike Play services.
     */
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
