/*
 * Holds a queue of download item infos, stored as passed with no copy or null check.
 */
package com.melsatix.ad.plugin.eventbus.event;

import com.melsatix.ad.plugin.bean.protocol.ad.DownloadItemInfo;

import java.util.Queue;

public class ApkInfoEvent {
    private Queue<DownloadItemInfo> mDownloadItemList;

    public ApkInfoEvent(Queue<DownloadItemInfo> downloadItemList) {
        mDownloadItemList = downloadItemList;
    }

    /**
     * Returns that same queue object, so polling it here removes items for every holder of this
     * event.
     */
    public Queue<DownloadItemInfo> getDownloadItemList() {
        return mDownloadItemList;
    }

    public void setDownloadItemList(
            Queue<DownloadItemInfo> downloadItemList) {
        this.mDownloadItemList = downloadItemList;
    }
}
