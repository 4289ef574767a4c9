package com.melsatix.ad.plugin.bean.protocol.request;

import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.statis.globalInfo.bean.App;
import com.melsatix.ad.plugin.statis.globalInfo.bean.Device;
import com.melsatix.ad.plugin.statis.globalInfo.bean.Gps;
import com.melsatix.ad.plugin.statis.globalInfo.bean.NetWork;

import java.util.List;

/**
 * Body of the ad request that AdRequestSender.requestAds posts. All fields are public and stored exactly as
 * passed, with no null checks.
 */
public class STAdRtbReq {
    public String request_id;
    public App app;
    public Device device;
    public NetWork network;
    public Gps gps;
    public List<AdSlot> adslots;

    public STAdRtbReq(String request_id, App app, Device device, NetWork network,
            Gps gps, List<AdSlot> adslots) {
        this.request_id = request_id;
        this.app = app;
        this.device = device;
        this.network = network;
        this.gps = gps;
        this.adslots = adslots;
    }
}
