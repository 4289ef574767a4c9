package com.melsatix.ad.plugin.gson;

import java.lang.reflect.Type;

/**
 * Contract supplying an instance of the requested type on demand.
 */
public interface InstanceCreator<T> {

  T createInstance(Type type);
}
