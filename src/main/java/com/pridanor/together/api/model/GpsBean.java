/*
 * Receives a located point as raw text fields and turns it into objects. fixField must run after
 * the JSON fields are filled: it splits gps into a GpsLocation and times into a two-element
 * stopOver array. Until it runs, getGpsLocation and getStopOver return null.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

/**
 * A located point: gps is GpsLocation text ("lon,lat,..."), times "start,end" in ms.
 */
public class GpsBean implements Serializable {
    @ApiField(name = "did")
    private int deviceId;
    @ApiField(name = "loc_way")
    private Integer locWay;
    @ApiField(name = "gps")
    private String gps;
    @ApiField(name = "times")
    private String times;
    @ApiField(name = "accuracy")
    private int accuracy;
    @ApiField(name = "move")
    private int move;
    @ApiField(name = "time")
    private long time;
    /**
     * Derived by fixField from gps, not read from JSON, since it has no ApiField.
     */
    private GpsLocation gpsLocation;
    /**
     * Set by fixField to {start, end}; a times value with a single number gives {start, start}.
     */
    private long[] stopOver;

    /**
     * Builds gpsLocation from gps and stopOver from times; time is the end of the stop when unset.
     */
    public void fixField() {
        // Null or empty gps leaves gpsLocation untouched, so an earlier value or null stays.
        if (gps != null && gps.length() > 0) {
            // At least two parts are required: one part throws ArrayIndexOutOfBoundsException, and
            // any non-numeric part throws NumberFormatException. Parts past index 7 are ignored,
            // so a toTextAll string's locWay is not read back from it.
            String[] ss = gps.split(",");
            GpsLocation loc = new GpsLocation();
            loc.setLon(Double.parseDouble(ss[0]));
            loc.setLat(Double.parseDouble(ss[1]));
            if (ss.length > 2) loc.setAccuracy((int) Double.parseDouble(ss[2]));
            if (ss.length > 3) loc.setSatellite((int) Double.parseDouble(ss[3]));
            if (ss.length > 4) loc.setSpeed(Float.parseFloat(ss[4]));
            if (ss.length > 5) loc.setDirection((int) Double.parseDouble(ss[5]));
            if (ss.length > 6) loc.setTime(Long.parseLong(ss[6]));
            if (ss.length > 7) loc.setAltitude(Double.parseDouble(ss[7]));
            if (locWay != null) loc.setLocWay(locWay);
            // The bean's own accuracy wins when non-zero. For gps "120.1,30.5,15" with accuracy 0,
            // the bean takes 15; with accuracy 40, the location's 15 is replaced by 40.
            if (accuracy == 0) {
                accuracy = loc.getAccuracy();
            } else {
                loc.setAccuracy(accuracy);
            }
            gpsLocation = loc;
        }
        if (times != null && times.length() > 0) {
            String[] ts = times.split(",");
            long start = Long.parseLong(ts[0]);
            // For times "1000,5000" stopOver is {1000, 5000}; for "1000" it is {1000, 1000}.
            stopOver = new long[] { start, ts.length > 1 ? Long.parseLong(ts[1]) : start };
            // Only a time of 0 is replaced: with {1000, 5000} it becomes 5000, while a time
            // already set stays as it is.
            if (time == 0) {
                time = stopOver[1];
            }
        }
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public Integer getLocWay() {
        return locWay;
    }

    public void setLocWay(Integer locWay) {
        this.locWay = locWay;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getMove() {
        return move;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public GpsLocation getGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public long[] getStopOver() {
        return stopOver;
    }
}
