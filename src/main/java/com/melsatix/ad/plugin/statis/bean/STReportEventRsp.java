/*
 * Empty body type for parsing the server's reply to an event upload; only a non-null parse result
 * is used.
 */
package com.melsatix.ad.plugin.statis.bean;

public class STReportEventRsp {
}
