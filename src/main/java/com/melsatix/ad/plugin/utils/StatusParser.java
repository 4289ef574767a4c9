/*
 * Builds a StatusInfo from a numeric errno string, with the message passed through unchanged.
 */
package com.melsatix.ad.plugin.utils;

import com.melsatix.ad.plugin.status.StatusInfo;

/**
 * Turns a reply's errno and errmsg into the status handed to listeners.
 */
public class StatusParser {

    /**
     * errno must be a number; a non-number throws NumberFormatException.
     */
    public static StatusInfo parse(String errno, String errmsg) {
        // trim lets " 1001 " parse as 1001; a null errno throws NullPointerException.
        return new StatusInfo(Integer.parseInt(errno.trim()), errmsg);
    }
}
