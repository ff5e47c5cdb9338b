package com.pridanor.together.utils.codec;

import com.pridanor.together.api.util.CoordinateUtil;

/**
 * Numbers as the protocol sends them. Whole numbers such as cell ids go as plain decimals at any
 * mode; coordinates go through CoordinateUtil.format, the same encoding the API layer uses.
 */
public class NumberEncoder {

    public static String encode(int value, int mode) {
        return String.valueOf(value);
    }

    public static String encodeLatitude(double lat, int mode) {
        return CoordinateUtil.format(lat, mode);
    }

    public static String encodeLongitude(double lng, int mode) {
        return CoordinateUtil.format(lng, mode);
    }
}
