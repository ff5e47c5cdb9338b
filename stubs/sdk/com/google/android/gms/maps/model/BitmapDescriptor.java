// Stand-in for Google Play services maps: a marker image (nothing is drawn).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
