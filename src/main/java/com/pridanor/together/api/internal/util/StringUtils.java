/*
 * These are null-tolerant string tests: isNotEmpty checks any object's toString text, and isBlank
 * also counts text of only whitespace as blank.
 */
package com.pridanor.together.api.internal.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return value != null && value.toString().length() > 0;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
