/*
 * One battery reading: time and power come from JsonConverter, and the four text fields only from
 * their setters.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

/**
 * One battery reading; the date strings are filled by the caller from time.
 */
public class BatteryBean implements Serializable {
    /**
     * Read as a Long from JSON and narrowed with longValue.
     */
    @ApiField(name = "time")
    private long time;
    /**
     * An absent key keeps 0.
     */
    @ApiField(name = "power")
    private int power;
    /**
     * These have no annotation, so they are null until the matching setter runs; this class has no
     * getters for them.
     */
    private String hour;
    private String clock;
    private String date;
    private String year_month_day_hour;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setClock(String clock) {
        this.clock = clock;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setYear_month_day_hour(String year_month_day_hour) {
        this.year_month_day_hour = year_month_day_hour;
    }
}
