/*
 * A singleton facade over one AdBehaviorReporter. init hands it the context, and reportAd,
 * reportEvent, reportClick and pushAdInstallEvent then forward to it for the current ad. Device
 * info goes out through StatisRequest with a listener that only logs the outcome. recordLog writes
 * to the auto-cache file only while a context is held. release clears the context here and both
 * the context and the ad on the reporter.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;

import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.request.StatisRequest;
import com.melsatix.ad.plugin.statis.base.AdReporter;
import com.melsatix.ad.plugin.statis.globalInfo.bean.GlobalDataInfo;
import com.melsatix.ad.plugin.utils.FileUtils;

/**
 * The screens' one entry for statistics: the shown ad's behaviour through AdBehaviorReporter,
 * the device info upload, and the local auto-cache record.
 */
public class StatisReporter {

    private static final StatisReporter instance = new StatisReporter();

    /**
     * Every push call goes to this one reporter, which holds the ad set by reportAd and the
     * context set by init.
     */
    private final AdReporter reporter = new AdBehaviorReporter();

    private Context context;

    public static StatisReporter getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        reporter.setContext(context);
    }

    /**
     * Stops reporting: events are no longer recorded, posted or sent until the next init and ad.
     */
    public void release() {
        reporter.setContext(null);
        reporter.setAd(null);
        context = null;
    }

    /**
     * The ad now shown; adType is the slot type (2 interstitial, 9 reward video).
     */
    public void reportAd(Ad ad, int adType) {
        // adType is only logged; the reporter receives the ad alone.
        Logger.info("AdBehavior", "reportAd adType = " + adType);
        reporter.setAd(ad);
    }

    public void reportEvent(int event, int progress) {
        reporter.pushAdEvent(event, progress);
    }

    public void reportClick(int event, int downX, int downY, int upX, int upY, int progress) {
        reporter.pushAdEventClick(event, downX, downY, upX, upY, progress);
    }

    public void pushAdInstallEvent(int event, Ad ad) {
        reporter.pushAdInstallEvent(event, ad);
    }

    public Ad getAd() {
        return reporter.getAd();
    }

    public void reportDeviceInfo(GlobalDataInfo globalDataInfo) {
        // The outcome is only logged, so callers get no success or failure signal, unlike
        // GlobalInfo.send.
        StatisRequest.sendGlobalInfo(globalDataInfo, new ResponseListener() {
            @Override
            public void onError(Error error) {
                Logger.error("GLOBALSTATIS", "send device info failed " + error.getErrorCode() + ": " + error.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                Logger.info("GLOBALSTATIS", "send device info success");
            }
        });
    }

    /**
     * Adds a line to the local auto-cache record.
     */
    public void recordLog(String line) {
        Logger.debug("AUTOCACHEADMANAGER", line);
        // After release the context is null, so from then on lines are only logged and not written
        // to the file.
        if (context != null) {
            FileUtils.writeAutoCacheInfo(context, line + "\n", true);
        }
    }
}
