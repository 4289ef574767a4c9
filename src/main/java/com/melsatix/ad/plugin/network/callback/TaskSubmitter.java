/*
 * Accepts a Runnable to run as a background task.
 */
package com.melsatix.ad.plugin.network.callback;

/**
 * 提交后台任务
 */
public interface TaskSubmitter {

    void submit(Runnable task);
}
