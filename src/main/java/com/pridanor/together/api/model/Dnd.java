/*
 * Holds a set of settings as five plain fields with no ApiField mappings, unlike most of the other
 * models here. Every field except fn has a setter, so fn can be filled only by reflective or
 * serialized reading.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class Dnd implements Serializable {
    private String fn;
    private String ranges;
    private String rangesSwitch;
    /**
     * Boxed Integer rather than int, so schedule and status stay null until set instead of
     * defaulting to 0.
     */
    private Integer schedule;
    private Integer status;

    public String getFn() {
        return fn;
    }

    public String getRanges() {
        return ranges;
    }

    public String getRangesSwitch() {
        return rangesSwitch;
    }

    public Integer getSchedule() {
        return schedule;
    }

    public Integer getStatus() {
        return status;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public void setRangesSwitch(String rangesSwitch) {
        this.rangesSwitch = rangesSwitch;
    }

    public void setSchedule(Integer schedule) {
        this.schedule = schedule;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
