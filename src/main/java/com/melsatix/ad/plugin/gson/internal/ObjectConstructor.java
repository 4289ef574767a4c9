/*
 * Contract returning an object of type T from a no-argument call.
 */
package com.melsatix.ad.plugin.gson.internal;

public interface ObjectConstructor<T> {

  T construct();
}
