package com.melsatix.ad.plugin.gson;

import java.lang.reflect.Field;

/**
 * Contract mapping a reflected Java field to its JSON property name.
 */
public interface FieldNamingStrategy {

  String translateName(Field f);
}
