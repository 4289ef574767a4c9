/*
 * Posts the app id as JSON to the adslots path under the configured host; the slot list comes back
 * only through the listener.
 */
package com.melsatix.ad.plugin.request;

import com.melsatix.ad.plugin.bean.protocol.request.STAdslotsReq;
import com.melsatix.ad.plugin.network.HttpRequestHelper;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.protocol.BaseApi;

/**
 * Asks the ad server for the app's slot list.
 */
public class AdSlotRequester extends BaseApi {

    public static void requestAdSlots(String appId, ResponseListener listener) {
        HttpRequestHelper.postJson(getHttpEnvHost() + "/v1/api/adslots", new STAdslotsReq(appId), listener);
    }
}
