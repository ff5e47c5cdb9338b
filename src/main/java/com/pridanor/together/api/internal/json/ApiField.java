/*
 * Runtime-visible field marker carrying a key name; the request classes below tag their fields
 * with it, such as deviceId as did.
 */
package com.pridanor.together.api.internal.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ApiField {

    String name() default "";

}
