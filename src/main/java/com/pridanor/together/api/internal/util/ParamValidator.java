package com.pridanor.together.api.internal.util;

import com.pridanor.together.api.ApiRuleException;

import java.lang.reflect.Field;

/**
 * Checks run by requests before they are sent. A primitive is boxed and so never missing.
 */
public class ParamValidator {

    public static void checkNotEmpty(Object value, String name) throws ApiRuleException {
        if (value == null || value instanceof String && ((String) value).length() == 0) {
            throw new ApiRuleException("Missing required argument: " + name);
        }
    }

    public static void require(Object value, String name) throws ApiRuleException {
        checkNotEmpty(value, name);
    }

    public static void requireNotNull(Object value, String name) throws ApiRuleException {
        if (value == null) {
            throw new ApiRuleException("Missing required argument: " + name);
        }
    }

    /**
     * Each name is a Java field of the request or of one of its superclasses.
     */
    public static void requireFields(Object request, String[] fieldNames) throws ApiRuleException {
        for (String name : fieldNames) {
            checkNotEmpty(fieldValue(request, name), name);
        }
    }

    private static Object fieldValue(Object object, String name) throws ApiRuleException {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                break;
            }
        }
        throw new ApiRuleException("Unknown field: " + name);
    }
}
