package com.melsatix.ad.plugin.bean.protocol.ad;

/**
 * Size of an ad slot; no request sets one yet.
 */
public class Size {
}
