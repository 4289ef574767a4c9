/*
 * Posts statistics to three paths under the configured host. SDK events and logs go as raw bytes
 * that the caller has already gzipped, and the global device info goes as JSON. Each result
 * reaches only the given listener.
 */
package com.melsatix.ad.plugin.request;

import com.melsatix.ad.plugin.network.HttpRequestHelper;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.protocol.BaseApi;
import com.melsatix.ad.plugin.statis.globalInfo.bean.GlobalDataInfo;

/**
 * Uploads of statistics: gzip batches of SDK events and of logs, and the device's global info.
 */
public class StatisRequest extends BaseApi {

    public static void sendSdkEvents(byte[] gzipBody, ResponseListener listener) {
        HttpRequestHelper.postBytes(getHttpEnvHost() + "/v1/api/sdkevent", gzipBody, listener);
    }

    public static void sendLogs(byte[] gzipBody, ResponseListener listener) {
        HttpRequestHelper.postBytes(getHttpEnvHost() + "/v1/api/log", gzipBody, listener);
    }

    public static void sendGlobalInfo(GlobalDataInfo globalDataInfo, ResponseListener listener) {
        HttpRequestHelper.postJson(getHttpEnvHost() + "/v1/api/globalinfo", globalDataInfo, listener);
    }
}
