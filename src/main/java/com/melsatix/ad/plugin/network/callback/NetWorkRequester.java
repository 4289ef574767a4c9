package com.melsatix.ad.plugin.network.callback;

import com.melsatix.ad.plugin.network.bean.NetWorkParams;

/**
 * Starts HTTP requests and reports the outcome through the listeners; implementations return
 * without waiting for the request to finish.
 */
public interface NetWorkRequester
{

    /**
     * 发送HTTP请求
     *
     * @param params
     * @param responseListener
     */
    void request(NetWorkParams params, ResponseListener responseListener);

    /**
     * 发送HTTP请求
     *
     * @param params
     * @param responseListener
     * @param progressListener
     * */
    void requestWithProgress(NetWorkParams params, ResponseListener responseListener, ProgressListener progressListener);

    /**
     * Same contract as TaskSubmitter.submit, so a requester can also take plain background work.
     */
    void submit(Runnable task);
}
