// Stand-in for the AMap (Gaode) map SDK: a marker that glides along a path (only the type is used).
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;

public class SmoothMoveMarker {
    public SmoothMoveMarker(AMap map) {
    }
}
