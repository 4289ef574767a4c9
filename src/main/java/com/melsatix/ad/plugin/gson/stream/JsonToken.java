/*
 * Token kinds a streaming JSON reader reports, from brackets to END_DOCUMENT.
 */
package com.melsatix.ad.plugin.gson.stream;

public enum JsonToken {

  BEGIN_ARRAY,

  END_ARRAY,

  BEGIN_OBJECT,

  END_OBJECT,

  NAME,

  STRING,

  NUMBER,

  BOOLEAN,

  NULL,

  END_DOCUMENT
}
