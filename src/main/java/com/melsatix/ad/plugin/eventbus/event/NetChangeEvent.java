/*
 * Holds one network-change message string, set on creation and read back with getNetMessage.
 */
package com.melsatix.ad.plugin.eventbus.event;

/**
 * Connectivity change, with the message the screens show.
 */
public class NetChangeEvent {
    private String mNetMessage;

    public NetChangeEvent(String netMessage) {
        mNetMessage = netMessage;
    }

    public String getNetMessage() {
        return mNetMessage;
    }
}
