/*
 * A circle of lat, lon and radius, filled from JSON by JsonConverter.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class CircleBean implements Serializable {
    /**
     * These are boxed, so each stays null when its key is absent; the setters take double and so
     * never store null.
     */
    @ApiField(name = "lat")
    private Double lat;
    @ApiField(name = "lon")
    private Double lon;
    @ApiField(name = "radius")
    private Double radius;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Double getRadius() {
        return radius;
    }
}
