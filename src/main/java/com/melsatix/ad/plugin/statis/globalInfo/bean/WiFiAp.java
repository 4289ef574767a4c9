package com.melsatix.ad.plugin.statis.globalInfo.bean;

/**
 * A Wi-Fi access point seen by the device; nothing collects them yet.
 */
public class WiFiAp {
}
