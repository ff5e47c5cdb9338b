/*
 * Entity class for one battery reading of a device, stored by greenDAO in the POWER table through
 * PowerDao. The unique index on deviceId plus powerTime allows one reading per device per time.
 */
package com.pridanor.together.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * The battery readings of a device.
 */
@Entity(indexes = {@Index(value = "deviceId, powerTime", unique = true)})
public class Power {

    // Null until insert, when PowerDao copies the new SQLite row id into it.
    @Id(autoincrement = true)
    private Long id;

    private int deviceId;

    private long powerTime;

    private int power;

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

    public long getPowerTime() {
        return powerTime;
    }

    public void setPowerTime(long powerTime) {
        this.powerTime = powerTime;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
