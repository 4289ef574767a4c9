/*
 * Callback pair for a request outcome; onError names the bean Error in full so that it does not
 * resolve to java.lang.Error.
 */
package com.melsatix.ad.plugin.network.callback;

import com.melsatix.ad.plugin.network.bean.Response;

public interface ResponseListener {

    /**
     * 错误监听回调
     *
     * @param error
     */
    void onError(com.melsatix.ad.plugin.network.bean.Error error);

    /**
     * 请求成功回调
     *
     * @param response
     */
    void onResponse(Response response);
}
