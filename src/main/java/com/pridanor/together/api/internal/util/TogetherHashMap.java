package com.pridanor.together.api.internal.util;

import java.util.HashMap;

/**
 * Request parameters as text. Null values are left out.
 */
public class TogetherHashMap extends HashMap<String, String> {

    public void putParam(String key, Object value) {
        if (value != null) {
            put(key, String.valueOf(value));
        }
    }

    public void putValue(String key, Object value) {
        putParam(key, value);
    }
}
