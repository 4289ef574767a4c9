/*
 * Stand-in for the host SDK, which loads this plug-in and hands it these types; only the members
 * the plug-in calls are here.
 */
package com.melsatix.ad.sdk;

public interface IKsyunAdLoadListener {
    void onAdInfoSuccess();

    void onAdInfoFailed(int errCode, String errMsg);

    void onAdLoaded(String adSlotId);
}
