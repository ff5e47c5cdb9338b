package com.pridanor.together.pkg;

import com.pridanor.together.api.model.GpsBean;

/**
 * The object kept on a footprint marker.
 */
public class MarkerTag {
    public int type;
    public long time;
    public GpsBean gpsBean;
}
