/*
 * Callback that receives each ProgressInfo update while a request reports progress.
 */
package com.melsatix.ad.plugin.network.callback;

import com.melsatix.ad.plugin.network.bean.ProgressInfo;

public interface ProgressListener {

    /**
     * 进度变化
     *
     * @param progressInfo
     */
    void onProgress(ProgressInfo progressInfo);
}
