// Stand-in for the AMap (Gaode) search SDK: an address; the text is the coordinates, province and city are empty.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }
}
