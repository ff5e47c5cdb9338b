/*
 * Runtime-visible field marker with an optional name, empty by default, which reflection can read
 * while the program runs.
 */
package com.pridanor.together.api.internal.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ApiParam {

    String name() default "";

}
