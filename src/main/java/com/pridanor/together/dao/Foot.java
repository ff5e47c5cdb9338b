/*
 * Entity class for one footprint point of a device, mapped by greenDAO to the FOOT table through
 * FootDao. The unique index on deviceId plus tim lets each device store at most one point per
 * point time.
 */
package com.pridanor.together.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * The footprint points of one device, per day (dates, local midnight) and point time (tim).
 */
@Entity(indexes = {@Index(value = "deviceId, tim", unique = true)})
public class Foot {

    // Null until inserted. FootDao then copies the new SQLite row id in, and AUTOINCREMENT keeps
    // the ids of deleted rows from being reused.
    @Id(autoincrement = true)
    private Long id;

    private int deviceId;

    private long dates;

    // Together with deviceId this forms the unique index, so a plain insert of a second point with
    // the same pair fails with a constraint error.
    private long tim;

    private int locWay;

    private String gps;

    private String times;

    private int accuracy;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public long getDates() {
        return dates;
    }

    public void setDates(long dates) {
        this.dates = dates;
    }

    public long getTim() {
        return tim;
    }

    public void setTim(long tim) {
        this.tim = tim;
    }

    public int getLocWay() {
        return locWay;
    }

    public void setLocWay(int locWay) {
        this.locWay = locWay;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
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
}
