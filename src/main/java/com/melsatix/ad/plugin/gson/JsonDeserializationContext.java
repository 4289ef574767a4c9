package com.melsatix.ad.plugin.gson;

import java.lang.reflect.Type;

/**
 * Callback letting custom deserializers hand nested elements back for conversion.
 */
public interface JsonDeserializationContext {

  public <T> T deserialize(JsonElement json, Type typeOfT);
}
