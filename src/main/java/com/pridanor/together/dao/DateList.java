/*
 * A greenDAO entity holding one row of DATE_LIST per device and day, kept unique by an index over
 * deviceId and dates.
 */
package com.pridanor.together.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * The days (local midnight) on which a device has footprints.
 */
@Entity(indexes = {@Index(value = "deviceId, dates", unique = true)})
public class DateList {

    // Null until the entity is inserted; DateListDao then copies SQLite's row id into it.
    @Id(autoincrement = true)
    private Long id;

    private int deviceId;

    // Unique together with deviceId, so a second insert of the same pair fails with a constraint
    // error.
    private long dates;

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
}
