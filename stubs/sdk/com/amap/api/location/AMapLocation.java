// Stand-in for the AMap (Gaode) location SDK: a fix, copied from an Android Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
