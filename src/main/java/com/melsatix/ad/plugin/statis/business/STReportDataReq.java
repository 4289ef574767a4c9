/*
 * Empty request class for report data; it has no fields or methods.
 */
package com.melsatix.ad.plugin.statis.business;

public class STReportDataReq {

}
