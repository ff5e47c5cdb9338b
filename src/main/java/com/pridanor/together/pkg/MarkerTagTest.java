package com.pridanor.together.pkg;

import com.amap.api.maps.model.LatLng;

/**
 * The object kept on a marker of the map test screen.
 */
public class MarkerTagTest {

    private String info;

    private LatLng latLng;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
