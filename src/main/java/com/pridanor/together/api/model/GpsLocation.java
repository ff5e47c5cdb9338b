/*
 * Stores one position fix, read from JSON through ApiField keys or copied from an Android
 * Location. It also writes itself out as comma-separated text. toText gives seven fields, and
 * toTextAll appends altitude and locWay. GpsBean.fixField parses this text back, reading up to
 * altitude at index 7.
 */
package com.pridanor.together.api.model;

import android.location.Location;
import com.amap.api.maps.model.LatLng;
import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

/**
 * A position fix. As text: "lon,lat,accuracy,satellite,speed,direction,time", toTextAll adds ",altitude,locWay".
 */
public class GpsLocation implements Serializable {
    @ApiField(name = "lat")
    private double lat;
    @ApiField(name = "lon")
    private double lon;
    @ApiField(name = "satellite")
    private int satellite;
    @ApiField(name = "speed")
    private float speed;
    @ApiField(name = "direction")
    private int direction;
    @ApiField(name = "time")
    private long time;
    @ApiField(name = "altitude")
    private double altitude;
    @ApiField(name = "accuracy")
    private int accuracy;
    /**
     * Never set by the Location constructor, so a fix built that way keeps 0 here, as it does for
     * satellite.
     */
    @ApiField(name = "loc_way")
    private int locWay;
    @ApiField(name = "poi")
    private String poi;
    @ApiField(name = "road")
    private String road;
    @ApiField(name = "road_cross")
    private String roadCross;

    public GpsLocation() {
    }

    /**
     * Copies only the fields Location provides; poi, road and roadCross stay null.
     */
    public GpsLocation(Location location) {
        lat = location.getLatitude();
        lon = location.getLongitude();
        speed = location.getSpeed();
        // Bearing and accuracy are floats cut to int by truncation, so 12.9 becomes 12.
        direction = (int) location.getBearing();
        time = location.getTime();
        altitude = location.getAltitude();
        accuracy = (int) location.getAccuracy();
    }

    /**
     * LatLng takes latitude first, the reverse of the text order.
     */
    public LatLng getLatlng() {
        return new LatLng(lat, lon);
    }

    /**
     * Longitude comes first. lon 120.1, lat 30.5, accuracy 15, satellite 0, speed 1.5, direction
     * 90 and time 1000 give "120.1,30.5,15,0,1.5,90,1000". Doubles use Double.toString, so very
     * small or very large values appear in E notation.
     */
    public String toText() {
        return lon + "," + lat + "," + accuracy + "," + satellite + "," + speed + "," + direction + "," + time;
    }

    public String toTextAll() {
        return toText() + "," + altitude + "," + locWay;
    }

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

    public int getSatellite() {
        return satellite;
    }

    public void setSatellite(int satellite) {
        this.satellite = satellite;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getLocWay() {
        return locWay;
    }

    public void setLocWay(int locWay) {
        this.locWay = locWay;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getRoad() {
        return road;
    }

    public String getRoadCross() {
        return roadCross;
    }

    public void setRoadCross(String roadCross) {
        this.roadCross = roadCross;
    }
}
