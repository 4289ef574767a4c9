package com.melsatix.ad.plugin.gson;

import java.lang.reflect.Type;

/**
 * Callback letting custom serializers convert nested objects, optionally with explicit type.
 */
public interface JsonSerializationContext {

  public JsonElement serialize(Object src);

  public JsonElement serialize(Object src, Type typeOfSrc);
}
