package com.melsatix.ad.plugin.protocol;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.request.STAdRtbReq;
import com.melsatix.ad.plugin.log.screenlog.LogScreenManager;
import com.melsatix.ad.plugin.network.NetWorkClient;
import com.melsatix.ad.plugin.network.base.NetWorkCallBack;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalStatisInfoManager;
import com.melsatix.ad.plugin.util.AdSlotUtil;

import java.util.ArrayList;
import java.util.List;

public class AdApi extends BaseApi {


    /**
     * 获取广告列表
     *
     * @param adSlotList
     * @param netWorkCallBack
     */
    public static void getAds(List<AdSlot> adSlotList, NetWorkCallBack netWorkCallBack) {
        // When the SDK environment is 5, this sends a plain GET to a fixed address with no slot or
        // device payload. It returns before screenLog runs.
        if(KsyunAdSdkProxy.getInstance().getSdkEnv() == 5){
            NetWorkClient.get("http://203.0.113.10/v1/api/adrtb", netWorkCallBack);
            return;
        }
        NetWorkClient.post(getHttpEnvHost() + "/v1/api/adrtb",
                new STAdRtbReq(AdSlotUtil.getRbtRequestId(),
                        GlobalStatisInfoManager.getGlobalInfo().getApp(),
                        GlobalStatisInfoManager.getGlobalInfo().getDevice(),
                        GlobalStatisInfoManager.getGlobalInfo().getNetWork(),
                        GlobalStatisInfoManager.getGlobalInfo().getGps(), adSlotList,
                        GlobalStatisInfoManager.getGlobalInfo().getUser()), netWorkCallBack);
        // This runs only on the POST path, after the request has been handed to NetWorkClient.
        screenLog();
    }

    /**
     * 获取一个广告
     *
     * @param adslot
     * @param netWorkCallBack
     */
    public static void getAd(AdSlot adslot, NetWorkCallBack netWorkCallBack) {
        // Wraps the one slot in a single-element list so it goes through the same request path as
        // getAds.
        List<AdSlot> adSlotList = new ArrayList<>();
        adSlotList.add(adslot);
        getAds(adSlotList, netWorkCallBack);
    }


    /**
     * Writes the device udid to the on-screen log. Any exception, such as a missing device or
     * udid, is caught and printed, so it never escapes getAds.
     */
    private static void screenLog() {
        try {
            LogScreenManager.log(GlobalStatisInfoManager.getGlobalInfo().getDevice().getUdid().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
