// Stand-in for the AMap (Gaode) map SDK: marker settings (only the position is kept).
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * In this stub, icon, title, draggable, perspective and z-index are dropped; AMap's
     * MarkerOptions keeps them.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }
}
