/*
 * Acts as a static entry point to the one NetWorkRequester installed by setRequester. request,
 * requestWithProgress and post all forward to it. Until a non-null requester is set, each call is
 * only logged and dropped, so listeners are never called back.
 */
package com.melsatix.ad.plugin.network;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.bean.NetWorkParams;
import com.melsatix.ad.plugin.network.callback.NetWorkRequester;
import com.melsatix.ad.plugin.network.callback.ProgressListener;
import com.melsatix.ad.plugin.network.callback.ResponseListener;

public class NetWorkApi {

    /**
     * Shared static state: it must be set before the first request, or that request is lost.
     */
    private static NetWorkRequester mRequester;

    public static void setRequester(NetWorkRequester requester) {
        mRequester = requester;
    }
    /**
     * 发起网络请求
     */
    public static void request(NetWorkParams params, ResponseListener listener) {
        if (mRequester != null) {
            mRequester.request(params, listener);
        } else {
            Logger.error("NetWorkApi", "mRequester is null");
        }
    }

    /**
     * 发起网络请求
     */
    public static void requestWithProgress(NetWorkParams params, ResponseListener listener, ProgressListener progressListener) {
        if (mRequester != null) {
            mRequester.requestWithProgress(params, listener, progressListener);
        } else {
            Logger.error("NetWorkApi", "mRequester is null");
        }
    }

    /**
     * Hands an arbitrary task to the requester's submit rather than making a network request.
     */
    public static void post(Runnable runnable) {
        if (mRequester != null) {
            mRequester.submit(runnable);
        } else {
            Logger.error("NetWorkApi", "mRequester is null");
        }
    }
}
