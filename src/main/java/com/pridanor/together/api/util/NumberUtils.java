/*
 * Unboxes nullable Double, Integer and Long values, using the caller's default when the value is
 * null, so callers avoid a NullPointerException from auto-unboxing.
 */
package com.pridanor.together.api.util;

/**
 * Utility class for operate number.
 */
public class NumberUtils {

    public static double doubleOrDefault(Double value, double defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static int intOrDefault(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static long longOrDefault(Long value, long defaultValue) {
        return value != null ? value : defaultValue;
    }
}
