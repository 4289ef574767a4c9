/*
 * Wraps a queue of video download descriptions in one event; getQueue returns the same queue it
 * was given, not a copy.
 */
package com.melsatix.ad.plugin.eventbus.event;

import com.melsatix.ad.plugin.bean.protocol.ad.DownloadVideoInfo;

import java.util.Queue;

/**
 * Videos of auto-cached slots waiting for PluginService to download them.
 */
public class AutoCacheVideoEvent {
    private Queue<DownloadVideoInfo> mQueue;

    public AutoCacheVideoEvent(Queue<DownloadVideoInfo> queue) {
        mQueue = queue;
    }

    public Queue<DownloadVideoInfo> getQueue() {
        return mQueue;
    }
}
