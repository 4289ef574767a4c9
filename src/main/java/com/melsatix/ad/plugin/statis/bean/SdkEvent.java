/*
 * One SDK event: a string event id and its content, which is itself a JSON string of the event
 * payload. Cached rows hold this object as JSON.
 */
package com.melsatix.ad.plugin.statis.bean;

public class SdkEvent {

    private String event_id;
    private String content;

    public SdkEvent(String eventID, String content) {
        this.event_id = eventID;
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEventID(String devEventID) {
        this.event_id = devEventID;
    }
}
