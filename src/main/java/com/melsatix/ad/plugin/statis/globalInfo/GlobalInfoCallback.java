/*
 * Receives exactly one of onSuccess or onFailure for each send started by GlobalInfo.init.
 */
package com.melsatix.ad.plugin.statis.globalInfo;

/**
 * Told whether the global info reached the ad server.
 */
public interface GlobalInfoCallback {
    void onSuccess();

    void onFailure();
}
