/*
 * Request body for one upload, holding the list of SDK events that is turned into JSON and
 * gzip-compressed before sending.
 */
package com.melsatix.ad.plugin.statis.bean;

import java.util.List;

public class STReportSdkEventReq {

    public List<SdkEvent> sdkEvents;

    public List<SdkEvent> getSdkEvents() {
        return sdkEvents;
    }

    public void setSdkEvents(List<SdkEvent> sdkEvents) {
        this.sdkEvents = sdkEvents;
    }
}
