/*
 * Sends ad requests for one or more slots to the adrtb path and leaves the response to the
 * caller's listener. Outside environment 5 the request is a JSON POST built from a fresh random
 * request id, the slots, and the app, device, network and GPS info in GlobalInfo. getAd is the
 * one-slot form of requestAds.
 */
package com.melsatix.ad.plugin.request;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.request.STAdRtbReq;
import com.melsatix.ad.plugin.log.screenlog.ScreenLog;
import com.melsatix.ad.plugin.network.HttpRequestHelper;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.protocol.BaseApi;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdRequestSender extends BaseApi {


    /**
     * 获取广告列表
     *
     * @param adSlotList
     * @param listener
     */
    public static void requestAds(List<AdSlot> adSlotList, ResponseListener listener) {
        // When the SDK environment is 5, this sends a plain GET with no slot or device payload. It
        // returns before screenLog runs.
        if(KsyunAdSdkProxy.getInstance().getSdkEnv() == 5){
            HttpRequestHelper.get(getHttpEnvHost() + "/v1/api/adrtb", listener);
            return;
        }
        // Device info must already be set in GlobalInfo, since its four parts are read here as the
        // body is built; a new UUID per call gives each request its own id.
        HttpRequestHelper.postJson(getHttpEnvHost() + "/v1/api/adrtb",
                new STAdRtbReq(UUID.randomUUID().toString(),
                        GlobalInfo.getDeviceInfo().getApp(),
                        GlobalInfo.getDeviceInfo().getDevice(),
                        GlobalInfo.getDeviceInfo().getNetWork(),
                        GlobalInfo.getDeviceInfo().getGps(), adSlotList), listener);
        // This runs only on the POST path, after the request has been handed to HttpRequestHelper.
        screenLog();
    }

    /**
     * 获取一个广告
     *
     * @param adslot
     * @param listener
     */
    public static void getAd(AdSlot adslot, ResponseListener listener) {
        // Wraps the one slot in a single-element list so it goes through the same request path as
        // requestAds.
        List<AdSlot> adSlotList = new ArrayList<>();
        adSlotList.add(adslot);
        requestAds(adSlotList, listener);
    }


    /**
     * Writes the device udid to the on-screen log. Any exception, such as a missing device or
     * udid, is caught and printed, so it never escapes requestAds.
     */
    private static void screenLog() {
        try {
            ScreenLog.log(GlobalInfo.getDeviceInfo().getDevice().getUdid().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
