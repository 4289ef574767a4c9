/*
 * Pairs an APK state code with the download's info, so the state and what it concerns travel as
 * one posted event.
 */
package com.melsatix.ad.plugin.eventbus.event;

import com.melsatix.ad.sdk.DownLoadInfo;

/**
 * APK state for the host's download listener: 1 started, 2 failed, 3 downloaded, 4 installed.
 */
public class ApkLoadStatusEvent {
    public int eventType;
    public DownLoadInfo mDownLoadInfo;

    public ApkLoadStatusEvent(int eventType, DownLoadInfo mDownLoadInfo) {
        this.eventType = eventType;
        this.mDownLoadInfo = mDownLoadInfo;
    }
}
