package com.melsatix.ad.plugin.protocol;

import com.melsatix.ad.plugin.network.NetWorkClient;
import com.melsatix.ad.plugin.network.base.NetWorkCallBack;
import com.melsatix.ad.plugin.statis.business.STUserIPReq;

public class AdIpApi extends BaseApi {


    /**
     * Sends a GET to the userip path of the current environment host. The result arrives only
     * through netWorkCallBack.
     */
    public static void getUserIp(STUserIPReq stUserIPReq, NetWorkCallBack netWorkCallBack) {
        NetWorkClient.get(getHttpEnvHost() + "/v1/api/userip",netWorkCallBack);
    }


}
