/*
 * Collects video download descriptions in a first-in, first-out queue and starts them by posting
 * an AutoCacheVideoEvent on the default EventBus, where a subscriber performs the downloads.
 * Callers add entries with addDownLoadInfo and then call startDownLoad; an empty queue posts
 * nothing. getInstance returns one eagerly created shared instance.
 */
package com.melsatix.ad.plugin.ad.autocachead;

import com.melsatix.ad.plugin.bean.protocol.ad.DownloadVideoInfo;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.AutoCacheVideoEvent;
import com.melsatix.ad.plugin.log.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class AutoCacheAdDownLoad {
    public static final String TAG = "AUTOCACHEADMANAGER";
    private Queue<DownloadVideoInfo> mVideoInfoQueue;


    public AutoCacheAdDownLoad() {
        mVideoInfoQueue = new LinkedList<DownloadVideoInfo>();
    }

    /**
     * Created during class initialization, so the constructor has already built the queue before
     * any caller can reach getInstance.
     */
    private static AutoCacheAdDownLoad mAutoCacheAdDownLoad = new AutoCacheAdDownLoad();

    public static AutoCacheAdDownLoad getInstance() {
        return mAutoCacheAdDownLoad;
    }

    public void addDownLoadInfo(DownloadVideoInfo downloadVideoInfo) {
        if (mVideoInfoQueue == null) {
            Logger.error(TAG, "AutoCacheAdDownLoad  " + "缓存队列未初始化");
        } else {
            mVideoInfoQueue.add(downloadVideoInfo);
        }
    }

    public void startDownLoad() {
        // The event is posted only when at least one entry is queued; otherwise a warning is
        // logged and nothing reaches EventBus.
        if (mVideoInfoQueue == null || mVideoInfoQueue.size() <= 0) {
            Logger.warn(TAG, "startDownLoad  " + "mVideoInfoQueue 为空");
            return;
        }
        //开始下载
        EventBus.getDefault().post(new AutoCacheVideoEvent(mVideoInfoQueue));
    }
}
