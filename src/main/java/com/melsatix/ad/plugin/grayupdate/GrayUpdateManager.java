/*
 * Requests the gray-release rules from the ad server with one GET to the grayrules path under the
 * configured host, and only logs the result; nothing is stored or returned. A failed request logs
 * its error code and message. A successful one logs the parsed rules list, or null when the
 * response carries no data.
 */
package com.melsatix.ad.plugin.grayupdate;

import com.melsatix.ad.plugin.grayupdate.bean.GrayRules;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.ApiResponse;
import com.melsatix.ad.plugin.network.HttpRequestHelper;
import com.melsatix.ad.plugin.network.ResponseParser;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.protocol.BaseApi;

/**
 * Fetches the gray-release rules that apply to this plug-in.
 */
public class GrayUpdateManager {

    private static final String TAG = "GrayUpdate";

    /**
     * One shared instance, created eagerly when the class loads.
     */
    private static final GrayUpdateManager instance = new GrayUpdateManager();

    public static GrayUpdateManager getInstance() {
        return instance;
    }

    public void getGrayRules() {
        HttpRequestHelper.get(BaseApi.getHttpEnvHost() + "/v1/api/grayrules", new ResponseListener() {
            @Override
            public void onError(Error error) {
                Logger.error(TAG, "gray rules failed " + error.getErrorCode() + ": " + error.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                ApiResponse<GrayRules> rsp = ResponseParser.parse(response, GrayRules.class);
                Logger.info(TAG, "gray rules = " + (rsp.getData() == null ? null : rsp.getData().list));
            }
        });
    }
}
