/*
 * A mutable pair of a status code and its description in public fields, both set by the
 * constructor.
 */
package com.melsatix.ad.plugin.status;

/**
 * The status a server reply carries: its code and its description.
 */
public class StatusInfo {
    public int statusCode;
    public String statusDescription;

    public StatusInfo(int statusCode, String statusDescription) {
        this.statusCode = statusCode;
        this.statusDescription = statusDescription;
    }
}
