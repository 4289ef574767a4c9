/*
 * Stand-in for the host SDK, which loads this plug-in and hands it these types; only the members
 * the plug-in calls are here.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * What the host SDK calls on the plug-in's entry class.
 */
public interface IKsyunAdApi {
    Context getContext();

    String getSdkVersion();

    void init(Activity activity, String appId, IKsyunAdInitResultListener listener);

    void init(Activity activity, String appId, KsyunAdSdkConfig sdkConfig, IKsyunAdInitResultListener listener);

    void init(Activity activity, String appId, String channelId, IKsyunAdInitResultListener listener);

    void init(Activity activity, String appId, String channelId, KsyunAdSdkConfig sdkConfig, IKsyunAdInitResultListener listener);

    InterstitialAd initInterstitialAd(Activity activity, String adSlot, boolean isLandscape, InterstitialAdListener listener);

    SplashAd initSplashAd(Activity activity, ViewGroup viewGroup, String adSlot, int timeout, boolean isLandscape, SplashAdListener listener);

    boolean hasAd(String adSlot);

    void showAd(Activity activity, String adSlot);

    boolean enableScreenLog();

    String getWebViewUrl();

    boolean getEnableSdkRequestPermission();

    boolean getEnableDownload();

    int getSdkEnv();

    boolean getCloseOpenSwitch();

    int getCloseComingTime();

    boolean getCloseSdkMobileLoad();

    int getMaxSingleAdSlotCacheNum();

    void clearCache();

    void setAdTrackingEventListener(IksyunAdTrackingEventListener listener);

    void setAdListener(IKsyunAdListener listener);

    void removeAdListener();

    void removeInterstitialAdListener();

    void setSplashAdListener(SplashAdListener listener);

    void removeSplashAdListener();

    void setRewardVideoAdListener(IKsyunRewardVideoAdListener listener);

    void removeRewardVideoAdListener();

    void loadAd(IKsyunAdLoadListener listener);

    void loadAd(String adSlotId, IKsyunAdLoadListener listener);

    String getChannelId();

    void setInterstitialAdListener(InterstitialAdListener listener);

    InterstitialAdListener getInterstitialAdListener();

    void setApkDownLoadListener(IKsyunApkDownLoadListener listener);

    void removeAllListener();

    void setAutoCachedAdSlot(String adSlot);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);
}
