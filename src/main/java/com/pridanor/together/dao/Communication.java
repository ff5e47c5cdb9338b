/*
 * A greenDAO entity holding one row of the COMMUNICATION table, mapped column by column by
 * CommunicationDao.
 */
package com.pridanor.together.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The activity entries received at sign-in, one row per entry id.
 */
@Entity
public class Communication {

    /**
     * A text primary key that the caller sets and nothing generates; a plain insert with an id
     * already stored fails on the key, while greenDAO's insertOrReplace overwrites that row.
     */
    @Id
    private String id;

    /**
     * The primitive fields become NOT NULL columns and read as 0 on a new object; the String
     * fields may be null and are stored as NULL.
     */
    private int deviceId;

    private long time;

    private String type;

    private String msg;

    private String file;

    private String lonlat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }
}
