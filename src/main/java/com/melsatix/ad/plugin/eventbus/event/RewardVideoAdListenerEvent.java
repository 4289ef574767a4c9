package com.melsatix.ad.plugin.eventbus.event;

/**
 * Posted on the EventBus and handled by KsyunAdSdkProxy, which reads the public fields.
 */
public class RewardVideoAdListenerEvent {
    public int eventType;
    public String sloatId;
    public int errCode;
    public String errMsg;

    public RewardVideoAdListenerEvent(int eventType, String sloatId, int errCode, String errMsg) {
        this.eventType = eventType;
        this.sloatId = sloatId;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
