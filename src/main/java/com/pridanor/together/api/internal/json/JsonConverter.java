/*
 * Converts objects to JSON form and back, turns a JSON array into a list of a given class, and
 * checks whether a value is valid JSON.
 */
package com.pridanor.together.api.internal.json;

import com.pridanor.together.api.ApiException;

import java.util.List;

public interface JsonConverter {
    Object toJson(Object object);

    Object fromJson(Object json, Class<?> clazz) throws ApiException;

    List<?> fromJsonArray(Object json, Class<?> clazz) throws ApiException;

    boolean isJsonValid(Object json);
}
