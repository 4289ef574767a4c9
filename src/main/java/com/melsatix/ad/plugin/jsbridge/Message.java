/*
 * Holds one bridge message for JSON conversion. Only the accessors BridgeWebView uses exist; the
 * other fields are filled or written out by the JSON library through their names.
 */
package com.melsatix.ad.plugin.jsbridge;

/**
 * One message between a page and the app, carried as JSON by field name. A page's message has
 * data, maybe a handlerName, and a callbackId when the page waits for an answer; the answer goes
 * back with responseId set to that callbackId and the answer in responseData.
 */
public class Message {

    /**
     * Filled only when a page's message is parsed; null means the page waits for no reply.
     */
    private String callbackId;

    private String responseId;

    private String responseData;

    private String data;

    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public String getHandlerName() {
        return handlerName;
    }
}
