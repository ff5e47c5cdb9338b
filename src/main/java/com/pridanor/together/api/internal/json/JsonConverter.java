package com.pridanor.together.api.internal.json;

import com.pridanor.together.api.ApiException;

import java.util.List;

/**
 * Takes and returns plain Object values. Only the two fromJson methods declare ApiException, and
 * isJsonValid allows a check before converting.
 */
public interface JsonConverter {
    Object toJson(Object paramObject);

    Object fromJson(Object paramObject, Class<?> paramClass) throws ApiException;

    List<?> fromJsonArray(Object paramObject, Class<?> paramClass) throws ApiException;

    boolean isJsonValid(Object paramObject);
}
