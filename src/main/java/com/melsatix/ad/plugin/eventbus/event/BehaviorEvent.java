/*
 * Holds an event name and the ad slot it happened on, both fixed at construction and read back
 * through getters.
 */
package com.melsatix.ad.plugin.eventbus.event;

/**
 * One tracked ad behaviour, handed to the host's tracking listener.
 */
public class BehaviorEvent {
    private String eventName;
    private String adSlotId;

    public BehaviorEvent(String eventName, String adSlotId) {
        this.eventName = eventName;
        this.adSlotId = adSlotId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getAdSlotId() {
        return adSlotId;
    }
}
