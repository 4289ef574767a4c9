/*
 * Static hook: INSTANCE, null until assigned, exposes promoteNameToValue on a JsonReader.
 */
package com.melsatix.ad.plugin.gson.internal;

import com.melsatix.ad.plugin.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
  public static JsonReaderInternalAccess INSTANCE;

  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
