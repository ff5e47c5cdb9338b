// Stand-in for the AMap (Gaode) map SDK: a marker image (nothing is drawn).
package com.amap.api.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
