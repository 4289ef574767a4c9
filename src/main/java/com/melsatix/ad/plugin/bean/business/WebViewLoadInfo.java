/*
 * Pairs an ad's interaction type with its click address for a web page; both public fields are set
 * once by the constructor.
 */
package com.melsatix.ad.plugin.bean.business;

/**
 * What a web page loaded for an ad needs to know of the ad.
 */
public class WebViewLoadInfo {

    /** The ad's interaction type. */
    public int interaction_Type;

    /** The ad's click address; the page reloads it when a link opens no app. */
    public String click_Url;

    public WebViewLoadInfo(int interactionType, String apkUrl) {
        this.interaction_Type = interactionType;
        // The apkUrl argument is what ends up in click_Url.
        this.click_Url = apkUrl;
    }
}
