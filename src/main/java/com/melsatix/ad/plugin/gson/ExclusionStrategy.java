package com.melsatix.ad.plugin.gson;

/**
 * Contract deciding which fields and classes serialization skips entirely.
 */
public interface ExclusionStrategy {

  boolean shouldSkipField(FieldAttributes f);

  boolean shouldSkipClass(Class<?> clazz);
}
