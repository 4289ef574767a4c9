package com.melsatix.ad.plugin.protocol;

import com.melsatix.ad.plugin.network.HttpRequestHelper;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.statis.business.STUserIPReq;

public class AdIpApi extends BaseApi {


    /**
     * Sends a GET to the userip path of the current environment host. The result arrives only
     * through listener.
     */
    public static void getUserIp(STUserIPReq stUserIPReq, ResponseListener listener) {
        HttpRequestHelper.get(getHttpEnvHost() + "/v1/api/userip",listener);
    }


}
