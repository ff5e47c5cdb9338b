/*
 * Holds a device's settings object together with three int values. It has no annotations, so only
 * its setters or a mapper that uses field names, such as Gson, fill it.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * Cached advanced settings of one device.
 */
public class AdvancedSettingscache implements Serializable {
    /**
     * Null until setAdvancedSettingRelated is called; the int fields start at 0.
     */
    private AdvancedSettingRelated advancedSettingRelated;
    private int status;
    private int timing;
    private int power_down;

    public AdvancedSettingRelated getAdvancedSettingRelated() {
        return advancedSettingRelated;
    }

    public void setAdvancedSettingRelated(AdvancedSettingRelated advancedSettingRelated) {
        this.advancedSettingRelated = advancedSettingRelated;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTiming() {
        return timing;
    }

    public void setTiming(int timing) {
        this.timing = timing;
    }

    public int getPower_down() {
        return power_down;
    }

    public void setPower_down(int power_down) {
        this.power_down = power_down;
    }
}
