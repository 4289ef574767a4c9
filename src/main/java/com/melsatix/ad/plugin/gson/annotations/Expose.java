/*
 * Runtime-retained field annotation with serialize and deserialize flags, both true by default, so
 * a bare @Expose covers both directions.
 */
package com.melsatix.ad.plugin.gson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Expose {

  boolean serialize() default true;

  boolean deserialize() default true;
}
