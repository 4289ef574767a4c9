/*
 * Pairs a tracking event code with the URLs that report it.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

import java.util.List;

/**
 * The URLs to hit when the tracked event happens.
 */
public class Tracking {
    public int tracking_event;
    public List<String> tracking_url;
}
