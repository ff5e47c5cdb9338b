// Stand-in for the AMap (Gaode) map SDK: where the camera looks (tilt and bearing are not kept).
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
