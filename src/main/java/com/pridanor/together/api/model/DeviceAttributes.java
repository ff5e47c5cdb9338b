/*
 * Holds a device's numeric type and title, both fixed by the constructor because the class has no
 * setters.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class DeviceAttributes implements Serializable {
    private int type;
    private String title;

    public DeviceAttributes(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
