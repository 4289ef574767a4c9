/*
 * The contract of the per-ad reporter that StatisReporter forwards to: it holds the current ad and
 * the context, and it takes view, click and install events, each with a progress or value.
 */
package com.melsatix.ad.plugin.statis.base;

import android.content.Context;

import com.melsatix.ad.plugin.bean.protocol.ad.Ad;

/**
 * Reports the behaviour of the ad being shown: its tracking URLs, the local record and the host's
 * tracking listener.
 */
public interface AdReporter {

    Ad getAd();

    void setAd(Ad ad);

    void setContext(Context context);

    void pushAdEvent(int event, int progress);

    void pushAdEventClick(int event, int dx, int dy, int ux, int uy, int progress);

    void pushAdInstallEvent(int value, Ad ad);
}
