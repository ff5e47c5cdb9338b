// Stand-in for the AMap (Gaode) map SDK: a line on an AMap.
package com.amap.api.maps.model;

public class Polyline {
}
