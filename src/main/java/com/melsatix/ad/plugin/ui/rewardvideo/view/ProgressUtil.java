/*
 * Gates updates to a ProgressBar behind a show flag fixed at construction. When the flag is false,
 * setMax and setProgress leave the bar untouched, and both methods tolerate a null bar.
 */
package com.melsatix.ad.plugin.ui.rewardvideo.view;

import android.widget.ProgressBar;

import com.melsatix.ad.plugin.log.Logger;

/**
 * 控制进度条是否显示
 */
public class ProgressUtil {

    private ProgressBar progressBar;
    //是否展示
    private boolean shouldShow = false;

    public ProgressUtil(ProgressBar progressBar, boolean isShow) {
        this.progressBar = progressBar;
        this.shouldShow = isShow;
    }

    /**
     * 设置进度条最大值
     *
     * @param max 最大值
     */
    public void setMax(final int max) {
        // setMax logs each case where it does nothing (flag off or bar null). setProgress skips
        // those cases without logging.
        if (shouldShow) {
            Logger.info("CountDown", "ProgressUtil set max=" + max);
            if (null != progressBar) {
                progressBar.setMax(max);
            } else {
                Logger.info("CountDown", "ProgressUtil mProgressBar = null");
            }
        } else {
            Logger.info("CountDown", "ProgressUtil mNedShow = " + shouldShow);
        }
    }

    /**
     * 更新进度条进度
     */
    public void setProgress(int progress) {
        // Each accepted update is logged with its value before the bar is changed.
        if (shouldShow) {
            Logger.info("CountDown", "ProgressUtil set progress =" + progress);
            if (null != progressBar) {
                progressBar.setProgress(progress);
            }
        }
    }
}
