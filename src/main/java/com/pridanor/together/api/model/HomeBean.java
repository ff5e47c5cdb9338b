/*
 * Adds a name and a time of day to the FenceBase centre. parseRanges turns the four-character
 * lasttimeValue into lasttime, so it must run after setLasttimeValue for the two to agree.
 */
package com.pridanor.together.api.model;

/**
 * The home of a guard profile; lasttimeValue is "HHMM", lasttime the same as "HH:MM".
 */
public class HomeBean extends FenceBase {
    private String name;
    private String lasttime = "00:00";
    private String lasttimeValue = "0000";

    public void parseRanges() {
        // Null or shorter than four characters falls back to "0000", giving "00:00".
        if (lasttimeValue == null || lasttimeValue.length() < 4) {
            lasttimeValue = "0000";
        }
        // Only the first four characters are used, so "0730" and "07301" both give "07:30".
        lasttime = lasttimeValue.substring(0, 2) + ":" + lasttimeValue.substring(2, 4);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLasttime() {
        return lasttime;
    }

    public String getLasttimeValue() {
        return lasttimeValue;
    }

    public void setLasttimeValue(String lasttimeValue) {
        this.lasttimeValue = lasttimeValue;
    }
}
