/*
 * Shared numeric limits for log batching and the list of log tags that need handling.
 * SdkEventReporter uses the not-yet-sent threshold, the per-send cap and the save cap as its
 * defaults.
 */
package com.melsatix.ad.plugin.statis.bean;

import java.util.ArrayList;
import java.util.List;

public class StatisConstants {

    //默认未发送的log数量
    public static final int DEFAUTCOUNTNOTSEND = 30;

    //单次发送log的最大条数
    public static final int DEFAUTMAXSENDCOUNT = 120;

    //log存储最大条数
    public static final int DEFAUTMAXSAVECOUNT = 5000;

    /**
     * Not read by any code in this document.
     */
    public static final int DEFAUTDELATECOUNT = 1000;

    /**
     * Not read by any code in this document.
     */
    public static final long DEFAUTTIME = 120;

    /**
     * Builds a new mutable list on every call, so a caller may change its copy without affecting
     * later calls.
     */
    public static List<String> getStatisTags() {
        List<String> needHandleStatisTags = new ArrayList<String>();
        needHandleStatisTags.add("Trace");
        needHandleStatisTags.add("AdBehavior");
        needHandleStatisTags.add("VideoDownload");
        needHandleStatisTags.add("AppDownload");
        needHandleStatisTags.add("PlayerBehavior");
        needHandleStatisTags.add("HttpRequest");
        needHandleStatisTags.add("UserBehavior");

        return needHandleStatisTags;
    }
}
