/*
 * Coordinate helpers for placing GPS (WGS-84) points on the map library's GCJ-02 maps.
 * wgs84ToGcj02 first tests the point against three circles through isInChina, which measures with
 * distanceMeters. Outside those circles the point is returned unchanged; inside them it gets
 * latitude and longitude offsets from transformLat and transformLng. wgs84ToLatLng wraps the
 * result in the map's LatLng.
 */
package com.pridanor.together.utils;

import com.amap.api.maps.model.LatLng;

public class CoordinateUtils {


    /**
     * Flat-earth approximation on a 6371229 m sphere: the longitude difference is scaled by the
     * cosine of the mean latitude, combined with the latitude difference by Pythagoras, and
     * truncated to whole meters. Note that longitude comes before latitude in the parameters.
     * Example: two points one degree of latitude apart give about 111199.
     */
    static public int distanceMeters(double lng1, double lat1, double lng2, double lat2) {
        return (int) Math.hypot(Math.PI * 6371229 * (lng2 - lng1) * Math.cos((lat1 + lat2) / 2 * Math.PI / 180) / 180,
                Math.PI * 6371229 * (lat2 - lat1) / 180);
    }

    static final double PI = Math.PI;
    static final double EARTH_RADIUS = 6378245.0;
    static final double SLAT_OFFSET = 35.0;
    static final double SLNG_OFFSET = 105.0;

    static public double[] wgs84ToGcj02(double lat, double lng) {
        // Index 0 holds latitude and index 1 holds longitude, both here and in the returned array.
        double[] latlng = new double[2];
        if (!isInChina(lat, lng)) {
            latlng[0] = lat;
            latlng[1] = lng;
            return latlng;
        }
        // The transforms take offsets from latitude 35 and longitude 105, not absolute
        // coordinates.
        double dlat = transformLat(lng - SLNG_OFFSET, lat - SLAT_OFFSET);
        double dlng = transformLng(lng - SLNG_OFFSET, lat - SLAT_OFFSET);
        double radlat = lat / 180 * PI;
        double magic = Math.sin(radlat);
        magic = 1 - 0.00669342162296594323 * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        // Converts the transform outputs into degrees, using the local radii built from
        // EARTH_RADIUS and magic at this latitude.
        dlng = dlng * 180 / (EARTH_RADIUS / sqrtmagic * Math.cos(radlat) * PI);
        dlat = dlat * 180 / (EARTH_RADIUS * (1 - 0.00669342162296594323) / (magic * sqrtmagic) * PI);
        latlng[0] = lat + dlat;
        latlng[1] = lng + dlng;
        return latlng;
    }

    static public LatLng wgs84ToLatLng(double lat, double lng) {
        double[] latlng = wgs84ToGcj02(lat, lng);
        return new LatLng(latlng[0], latlng[1]);
    }

    // True if the point lies within one of the circular regions approximating China
    static public boolean isInChina(double lat, double lng) {
        double rangeLats[][] = new double[][]{
                {38.468307, 88.293024, 1300751},
                {30.810375, 109.742373, 1481929},
                {46.349496, 122.793492, 870529}};
        for (double rl[] : rangeLats) {
            // Each row holds latitude, longitude and radius in meters; distanceMeters expects
            // longitude first, so rl[1] is passed before rl[0].
            if (distanceMeters(lng, lat, rl[1], rl[0]) <= rl[2])
                return true;
        }
        return false;
    }

    static private double transformLat(double lng, double lat) {
        double ret = -100 + 2 * lng + 3 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        ret += (20 * Math.sin(6 * lng * PI) + 20 * Math.sin(2 * lng * PI)) * 2 / 3;
        ret += (20 * Math.sin(lat * PI) + 40 * Math.sin(lat / 3 * PI)) * 2 / 3;
        ret += (160 * Math.sin(lat / 12 * PI) + 320 * Math.sin(lat * PI / 30)) * 2 / 3;
        return ret;
    }

    static private double transformLng(double lng, double lat) {
        double ret = 300 + lng + 2 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        ret += (20 * Math.sin(6 * lng * PI) + 20 * Math.sin(2 * lng * PI)) * 2 / 3;
        ret += (20 * Math.sin(lng * PI) + 40 * Math.sin(lng / 3 * PI)) * 2 / 3;
        ret += (150 * Math.sin(lng / 12 * PI) + 300 * Math.sin(lng / 30 * PI)) * 2 / 3;
        return ret;
    }
}
