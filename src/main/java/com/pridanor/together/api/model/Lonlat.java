/*
 * Holds a longitude and latitude as floats, set once by the constructor with longitude first.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class Lonlat implements Serializable {
    private float lon;
    private float lat;

    public Lonlat(float lon, float lat) {
        this.lon = lon;
        this.lat = lat;
    }
}
