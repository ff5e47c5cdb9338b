package com.pridanor.together.api.internal.json;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.parser.json.JsonConverter;

import java.lang.reflect.Field;

/**
 * Fills a bean from delimited text: the i-th value goes to the Java field named by the i-th name.
 * Missing values leave their fields unset.
 */
public class DelimitedParser {

    /**
     * Both are comma lists; the last field takes the rest of the text, commas included.
     */
    public static <T> T parse(String names, String values, Class<T> clazz) throws ApiException {
        String[] nameArray = names.split(",");
        return parse(nameArray, values.split(",", nameArray.length), clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T parse(String[] names, String[] values, Class<T> clazz) throws ApiException {
        try {
            T bean = (T) JsonConverter.newInstance(clazz);
            for (int i = 0; i < names.length && i < values.length; i++) {
                Field field = findField(clazz, names[i]);
                Object value = JsonConverter.convert(values[i], field.getGenericType());
                if (value != null || !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
