/*
 * Wraps a queue of videos to download; getQueue returns the very queue passed in, so changes made
 * by either side are seen by the other.
 */
package com.melsatix.ad.plugin.eventbus.event;

import com.melsatix.ad.plugin.bean.protocol.ad.DownloadVideoInfo;

import java.util.Queue;

/**
 * Videos of loaded ads waiting for PluginService to download them.
 */
public class VideoUrlEvent {
    private Queue<DownloadVideoInfo> mQueue;

    public VideoUrlEvent(Queue<DownloadVideoInfo> queue) {
        mQueue = queue;
    }

    public Queue<DownloadVideoInfo> getQueue() {
        return mQueue;
    }
}
