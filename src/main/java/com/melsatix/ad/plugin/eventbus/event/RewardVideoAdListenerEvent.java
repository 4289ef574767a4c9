/*
 * Carries one reward-video listener callback: an event type code, the slot id, and an error code
 * and message, all in public mutable fields.
 */
package com.melsatix.ad.plugin.eventbus.event;

/**
 * Posted on the EventBus and handled by KsyunAdSdkProxy, which reads the public fields.
 */
public class RewardVideoAdListenerEvent {
    public int eventType;
    public String slotId;
    public int errCode;
    public String errMsg;

    public RewardVideoAdListenerEvent(int eventType, String slotId, int errCode, String errMsg) {
        this.eventType = eventType;
        this.slotId = slotId;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
