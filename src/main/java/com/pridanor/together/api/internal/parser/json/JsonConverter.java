/*
 * Converts JSON text, and the Map and List trees Gson reads from it, into values of a wanted type.
 * fromJson, parse and fromJsonArray all run through convert, which picks one path by the wanted
 * class: text, number or boolean, collection or array, a value already of that class, or a new
 * bean that newInstance builds and fill fills by calling convert again for each field. fromJson
 * wraps every failure other than ApiException into ApiException.
 */
package com.pridanor.together.api.internal.parser.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text, or the Maps and Lists read from it, into beans: every @ApiField/@ApiParam field,
 * superclass fields included, is filled from the key of its name (the field name when empty).
 * Whole numbers are read as Long, others as Double.
 */
public class JsonConverter implements com.pridanor.together.api.internal.json.JsonConverter {

    /**
     * LONG_OR_DOUBLE reads 5 as Long and 5.5 as Double, so convertSimple has to narrow them to the
     * field's type.
     */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * The cast is unchecked, so a result of another type fails at the caller's assignment, not
     * here.
     */
    @SuppressWarnings("unchecked")
    public <T> T parse(Object json, Class<T> clazz) throws ApiException {
        return (T) fromJson(json, clazz);
    }

    @Override
    public Object toJson(Object object) {
        return GSON.toJson(object);
    }

    @Override
    public Object fromJson(Object json, Class<?> clazz) throws ApiException {
        // ApiException passes unchanged; anything else is wrapped, such as a ClassCastException
        // for a non-List where a collection is wanted.
        try {
            return convert(json, clazz);
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    @Override
    public List<?> fromJsonArray(Object json, Class<?> clazz) throws ApiException {
        List<Object> list = new ArrayList<Object>();
        // Each item is converted on its own, so one bad item fails the whole call.
        for (Object item : (List<?>) fromJson(json, List.class)) {
            list.add(fromJson(item, clazz));
        }
        return list;
    }

    @Override
    public boolean isJsonValid(Object json) {
        try {
            // A non-String, malformed text, or text that Gson reads as null such as "null" gives
            // false.
            return json instanceof Map || json instanceof List || GSON.fromJson((String) json, Object.class) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Converts value to type; text is read as JSON where a bean, Map or List is wanted.
     */
    public static Object convert(Object value, Type type) throws Exception {
        // List<Long> gives List; type variables and wildcards fall back to Object.
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        Class<?> cls = raw instanceof Class ? (Class<?>) raw : Object.class;
        if (value == null) {
            return null;
        }
        // A Map or List becomes JSON text again; anything else uses toString, so Double 2.0 gives
        // "2.0".
        if (cls == String.class) {
            return value instanceof Map || value instanceof List ? GSON.toJson(value) : value.toString();
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls) || cls == Boolean.class) {
            return convertSimple(value, cls);
        }
        // Text is parsed as JSON only for structured types; a wanted Object keeps the raw text.
        if (value instanceof String && cls != Object.class) {
            value = GSON.fromJson((String) value, Object.class);
        }
        if (Collection.class.isAssignableFrom(cls) || cls.isArray()) {
            // The item type is the array component, the first type argument, or Object for a raw
            // collection; the value must be a List.
            Type itemType = cls.isArray() ? cls.getComponentType()
                    : type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<?> values = (List<?>) value;
            List<Object> list = new ArrayList<Object>();
            for (Object item : values) {
                list.add(convert(item, itemType));
            }
            if (!cls.isArray()) {
                return list;
            }
            // Null items are skipped, so an int[] keeps 0 there; Array.set unboxes each Integer
            // into the int array.
            Object array = Array.newInstance(cls.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    Array.set(array, i, list.get(i));
                }
            }
            return array;
        }
        // For example, when a Map is wanted and a Map is given, it is returned as is and its
        // nested values are not converted.
        if (cls.isInstance(value)) {
            return value;
        }
        if (value instanceof Map) {
            return fill((Map<?, ?>) value, newInstance(cls));
        }
        throw new ApiException("Cannot read " + value + " as " + cls.getName());
    }

    private static Object convertSimple(Object value, Class<?> cls) {
        String text = value.toString().trim();
        // This is decided before the empty check, so empty text gives false, not null; a Number is
        // true when its intValue is nonzero, and text only for "true" in any case or "1".
        if (cls == boolean.class || cls == Boolean.class) {
            return value instanceof Number ? ((Number) value).intValue() != 0 : "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        // Empty text means no value; fill then leaves a primitive field unchanged.
        if (text.length() == 0) {
            return null;
        }
        // BigDecimal accepts "3.0" or "1e2"; other text throws NumberFormatException.
        Number number = value instanceof Number ? (Number) value : new BigDecimal(text);
        // Narrowing truncates: 3.9 gives int 3, and Long 4294967297 gives int 1, its low 32 bits.
        if (cls == int.class || cls == Integer.class) {
            return number.intValue();
        } else if (cls == long.class || cls == Long.class) {
            return number.longValue();
        } else if (cls == double.class || cls == Double.class) {
            return number.doubleValue();
        } else if (cls == float.class || cls == Float.class) {
            return number.floatValue();
        } else if (cls == short.class || cls == Short.class) {
            return number.shortValue();
        }
        return number;
    }

    private static Object fill(Map<?, ?> map, Object bean) throws Exception {
        // Subclass fields come first, then each superclass, up to but not including Object.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ApiField apiField = field.getAnnotation(ApiField.class);
                ApiParam apiParam = field.getAnnotation(ApiParam.class);
                // @ApiField's name wins over @ApiParam when a field has both.
                if (apiField == null && apiParam == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = apiField != null ? apiField.name() : apiParam.name();
                if (name.length() == 0) {
                    name = field.getName();
                }
                // An absent key keeps the constructor's value, such as AlarmItem's default ranges.
                if (!map.containsKey(name)) {
                    continue;
                }
                Object value = convert(map.get(name), field.getGenericType());
                // Field.set with null on a primitive throws, so a null result leaves that field as
                // it was.
                if (value != null || !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(bean, value);
                }
            }
        }
        return bean;
    }

    /**
     * It needs a no-argument constructor of any visibility, or NoSuchMethodException is thrown;
     * DelimitedParser uses it too.
     */
    public static Object newInstance(Class<?> cls) throws Exception {
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
