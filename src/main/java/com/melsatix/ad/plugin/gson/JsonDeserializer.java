package com.melsatix.ad.plugin.gson;

import java.lang.reflect.Type;

/**
 * Contract converting a parsed JsonElement into a T, with a context.
 */
public interface JsonDeserializer<T> {

  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context);
}
