package com.pridanor.together.pkg;

import java.io.Serializable;

/**
 * A shared location, passed to the share-location screens as the extra "msg".
 */
public class LocationMsg implements Serializable {
    public int deviceId;
    public double latitude;
    public double longitude;
    public long time;
}
