/*
 * An alarm whose annotated fields JsonConverter fills; keys absent from the reply leave the
 * defaults below.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

/**
 * An alarm with its time range "HHMMHHMM".
 */
public class AlarmItem implements Serializable {
    @ApiField(name = "id")
    private String id;
    @ApiField(name = "ranges")
    private String ranges = "00000000";
    @ApiField(name = "label")
    private String label;
    /**
     * Starts at 1 when no status key is sent.
     */
    @ApiField(name = "status")
    private int status = 1;

    /**
     * Call after filling: ranges sent as null or as shorter text, such as "0800", is replaced by
     * "00000000"; longer text is kept as is.
     */
    public void parseRanges() {
        if (ranges == null || ranges.length() < 8) {
            ranges = "00000000";
        }
    }

    public String getId() {
        return id;
    }

    public String getRanges() {
        return ranges;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
