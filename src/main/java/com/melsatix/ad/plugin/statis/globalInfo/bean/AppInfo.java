package com.melsatix.ad.plugin.statis.globalInfo.bean;

/**
 * An installed or recently used app; nothing collects them yet.
 */
public class AppInfo {
}
