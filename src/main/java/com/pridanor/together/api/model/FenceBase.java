/*
 * Holds a latitude and longitude pair as doubles, both 0.0 until set.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * Centre shared by Fence and HomeBean.
 */
public class FenceBase implements Serializable {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
