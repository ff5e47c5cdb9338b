// Stand-in for the AMap (Gaode) search SDK: the answer to a geocoding request (never made).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
