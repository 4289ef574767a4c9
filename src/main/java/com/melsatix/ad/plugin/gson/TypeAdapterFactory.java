package com.melsatix.ad.plugin.gson;

import com.melsatix.ad.plugin.gson.reflect.TypeToken;

/**
 * Factory contract producing a TypeAdapter for a TypeToken, given the Gson instance.
 */
public interface TypeAdapterFactory {

  <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
