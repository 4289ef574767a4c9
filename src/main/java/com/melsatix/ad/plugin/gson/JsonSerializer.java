package com.melsatix.ad.plugin.gson;

import java.lang.reflect.Type;

/**
 * Contract turning a T into a JsonElement tree, given its type.
 */
public interface JsonSerializer<T> {

  public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
