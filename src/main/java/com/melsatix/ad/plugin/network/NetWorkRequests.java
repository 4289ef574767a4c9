/*
 * Builds a request parameter object for a plain GET, a JSON POST, a file download or an alternate
 * GET, and hands it to NetworkExecutor together with the caller's callbacks. Each method creates
 * its own NetWorkParams, adds the User-Agent header, then sets a callback type: 0 for get and
 * post, 1 for download and getAlternate. No state is shared between calls.
 */
package com.melsatix.ad.plugin.network;

import android.text.TextUtils;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.callback.ProgressListener;
import com.melsatix.ad.plugin.network.callback.ResponseCallback;
import com.melsatix.ad.plugin.network.bean.NetWorkParams;
import com.melsatix.ad.plugin.statis.globalInfo.DeviceInfoCollector;
import com.melsatix.ad.plugin.util.JsonUtil;

public class NetWorkRequests {


    /**
     * The header is written only when the collected custom info is non-empty, so a null or ""
     * value leaves the header map unchanged. It edits the params in place, so it has to run before
     * execute.
     */
    public static void addUserAgentHeader(NetWorkParams netWorkParams) {
        String userAgent = DeviceInfoCollector.getInstance().getCustomInfo();
        if (!TextUtils.isEmpty(userAgent)) {
            netWorkParams.getHeaders().put("User-Agent", userAgent);
        }
    }

    /**
     * get请求
     *
     * @param url      url
     * @param callBack 网络请求回调
     */
    public static void get(final String url,
            ResponseCallback callBack) {
        NetWorkParams netWorkParams = new NetWorkParams(url);
        addUserAgentHeader(netWorkParams);
        netWorkParams.setCallbackType(0);
        NetworkExecutor.execute(netWorkParams, callBack);

    }


    /**
     * post  请求
     *
     * @param url      url
     * @param jsonBean 请求json bean
     * @param callBack 请求回调
     */
    public static void post(final String url, Object jsonBean,
            ResponseCallback callBack) {
        // A null bean only logs and returns: no params are built and the callback is never
        // invoked, so the caller gets no result at all.
        if (jsonBean == null) {
            Logger.error("NET_WORK", "post request jsonBean is  null");
            return;
        }
        NetWorkParams netWorkParams = new NetWorkParams(url, 1);
        addUserAgentHeader(netWorkParams);
        netWorkParams.setCallbackType(0);
        // The JSON text is encoded with the platform default charset, because getBytes is called
        // without a charset argument.
        String bean2Json = JsonUtil.toJson(jsonBean);
        Logger.info("NET_WORK", "bean2Json = " + bean2Json);
        netWorkParams.setBody(bean2Json.getBytes());
        NetworkExecutor.execute(netWorkParams, callBack);
    }

    /**
     * 文件下载
     *
     * @param url          下载文件的地址
     * @param downLoadPath 下载文件保存路径
     * @param callback     下载结果回调
     * @param listener     下载进度回调
     */
    public static void download(final String url, final String downLoadPath,
            ResponseCallback callback, ProgressListener listener) {
        // A null or empty path logs and returns without calling either callback or listener. The
        // url itself is not checked here.
        if (TextUtils.isEmpty(downLoadPath)) {
            Logger.error("NET_WORK", "get request downLoadPath is  empty");
            return;
        }
        NetWorkParams netWorkParams = new NetWorkParams(url);
        addUserAgentHeader(netWorkParams);
        netWorkParams.setDownloadPath(downLoadPath);
        netWorkParams.setCallbackType(1);
        // Only download uses the overload that also takes a ProgressListener.
        NetworkExecutor.execute(netWorkParams, callback, listener);

    }

    /**
     * get请求（回调类型为 1）
     *
     * @param url      url
     * @param callBack 网络请求回调
     */
    public static void getAlternate(final String url,
            ResponseCallback callBack) {
        NetWorkParams netWorkParams = new NetWorkParams(url);
        addUserAgentHeader(netWorkParams);
        // Identical to get except for callback type 1.
        netWorkParams.setCallbackType(1);
        NetworkExecutor.execute(netWorkParams, callBack);

    }
}
