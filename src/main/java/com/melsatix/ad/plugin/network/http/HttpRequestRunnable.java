package com.melsatix.ad.plugin.network.http;

import android.text.TextUtils;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.ResponseDispatcher;
import com.melsatix.ad.plugin.network.callback.ProgressListener;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.bean.DeliveryInfo;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.NetWorkParams;
import com.melsatix.ad.plugin.network.bean.NullResponse;
import com.melsatix.ad.plugin.network.bean.ProgressInfo;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.utils.JsonUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Package com.melsatix.ad.plugin.network.http
 */
public class HttpRequestRunnable implements Runnable {

    private NetWorkParams mNetWorkParams;

    private ResponseListener mCallBack;

    public static final String TAG = "HttpRequest";


    /**
     * 执行状态
     */
    private volatile boolean mIsRunning = false;


    /**
     * Http headers
     */
    private Map<String, String> mHeaders;

    private ProgressListener mProgressListener;

    /**
     * Creates a request runnable for the given parameters.
     */
    public HttpRequestRunnable(NetWorkParams netWorkParams, ResponseListener callback, ResponseDispatcher dispatcher) {
        this.mNetWorkParams = netWorkParams;
        this.mCallBack = callback;
        // Taken once here, so replacing the headers on the params after this point has no effect
        // on the request.
        this.mHeaders = mNetWorkParams.getHeaders();
        this.mDispatcher = dispatcher;
    }

    private ResponseDispatcher mDispatcher;

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // Get url from param.
            mIsRunning = true;
            String requestUrl = mNetWorkParams.getUrl();
            // An empty URL ends the run with only a log entry, and the callback hears nothing.
            if (TextUtils.isEmpty(requestUrl)) {
                Logger.error(TAG, "the request url is empty");
                return;
            }
            URL url = new URL(requestUrl);
            Logger.info(TAG, "Request url = " + requestUrl);

            // Open url connection.
            connection = HttpUtils.openConnection(url, mNetWorkParams);
            if (connection == null) {
                Logger.error(TAG, "open connection failed, url = " + requestUrl);
                if (mCallBack != null) {
                    mDispatcher.dispatchError(mCallBack, new Error("open connection failed", mNetWorkParams.getUrl()));
                }
                return;
            }

            addHeaders(connection);
            // Set url and parameters.
            HttpUtils.setConnectionParametersForRequest(connection, mNetWorkParams);
            // Connect to web server.
            connection.connect();

            // Deal with response.
            onConnectionResponse(connection);
            connection.disconnect();
            mIsRunning = false;
        } catch (MalformedURLException e) {
            Logger.error(TAG, "HttpRequestRunnable execute  exception :  " + e.getMessage());
            mIsRunning = false;
            e.printStackTrace();
            mDispatcher.dispatchError(mCallBack, new Error(e, mNetWorkParams.getUrl()));

        } catch (SocketTimeoutException e) {
            Logger.error(TAG, "HttpRequestRunnable execute  exception :  " + e.getMessage());
            mIsRunning = false;
            e.printStackTrace();
            mDispatcher.dispatchError(mCallBack, new Error(e,mNetWorkParams.getUrl()));

        } catch (IOException e) {
            Logger.error(TAG, "HttpRequestRunnable execute  exception :  " + e.getMessage());
            mIsRunning = false;
            e.printStackTrace();
            mDispatcher.dispatchError(mCallBack, new Error(e, mNetWorkParams.getUrl()));

        } catch (Exception e) {
            // Other exceptions, such as runtime failures while parsing or a missing download
            // path, reach the callback as an error too.
            Logger.error(TAG, "HttpRequestRunnable e = " + e.getMessage());
            mIsRunning = false;
            e.printStackTrace();
            mDispatcher.dispatchError(mCallBack, new Error(e, mNetWorkParams.getUrl()));
        } finally {
            // Close connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 获取HttpResponse中数据
     *
     * @parma connection HttpURLConnection
     **/
    private void onConnectionResponse(HttpURLConnection connection) throws IOException {

        int responseCode = connection.getResponseCode();
        // HttpURLConnection reports -1 when the reply is not valid HTTP.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection");
        }

        // The error carries the status text and code, for example 404 with "Not Found", in
        // download mode too.
        if (!isSuccess(responseCode)) {
            if (mCallBack != null) {
                getServerErrorMsg(responseCode, processGetErrorParam(connection));
            }
            return;
        }

        byte[] data = null;
        if (mProgressListener != null) {
            //进行文件下载
            data = processDownloadFile(connection);
            // A failed download has posted its error progress and delivers nothing more.
            if (data == null) {
                return;
            }
        } else {
            //获取网络请求参数
            data = processGetParam(connection);
        }


        Map<String, String> headers = new HashMap<String, String>();
        // Only the first value of each header is kept. The null key, which HttpURLConnection uses
        // for the status line, is dropped.
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        // In download mode data is the fixed marker text, not the file contents.
        Response<byte[]> response = new Response<>(responseCode, data, headers, false);
        parseNetWorkResponse(response);
    }

    /**
     * 要返回服务器指定的Error
     *
     * @param responseCode code
     * @param retMsg       the return message
     */
    private void getServerErrorMsg(int responseCode, String retMsg) {
        mDispatcher.dispatchError(mCallBack, new Error(retMsg, responseCode, mNetWorkParams.getUrl()));
    }

    /**
     * Http request is success .
     */
    private boolean isSuccess(int responseCode) {
        // Only 2xx counts as success. For example 204 / 100 = 2 passes, while 304 / 100 = 3 fails.
        return responseCode / 100 == 2;
    }


    private void parseNetWorkResponse(final Response<byte[]> response) {
        // Download mode skips gzip handling because the body is only the marker text.
        if (mProgressListener != null) {
            parseDataByHeader(response);
        } else {
            if (checkGzip(response)) {
                parseGzipData(response);
            } else {
                parseDataByHeader(response);
            }
        }

    }


    /**
     * 按响应头指定的字符集解析数据
     *
     * @param response response
     */
    private void parseDataByHeader(Response<byte[]> response) {
        try {
            String body;
            // An empty body is replaced by a serialized NullResponse, so the JSON path gets an
            // object instead of failing on an empty string.
            if (response.getBody().length == 0) {
                NullResponse nullResponse = new NullResponse();
                body = JsonUtils.toJson(nullResponse);
                callbackData(response, body);
                return;
            } else {
                // Uses the charset named in the response headers, falling back to utf-8.
                body = new String(response.getBody(), HttpUtils.parseCharset(response.getHeaders(), PROTOCOL_CHARSET));
            }
            callbackData(response, body);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "HttpRequestRunnable execute  exception :  " + e.getMessage());
            mDispatcher.dispatchError(mCallBack, new Error(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()), mNetWorkParams.getUrl()));
        } catch (JSONException e) {
            Logger.error(TAG, "HttpRequestRunnable execute  exception :  " + e.getMessage());
            mDispatcher.dispatchError(mCallBack, new Error(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()), mNetWorkParams.getUrl()));
        }
    }

    /**
     * @param response   response
     * @param body     the response text
     */
    private void callbackData(Response<byte[]> response, String body) throws JSONException {
        // JSON mode requires a JSON object. A top-level array or plain text, including the
        // download marker, throws JSONException, and an error is posted instead.
        if (mNetWorkParams.getCallbackType() == NetWorkParams.JSON) {
            Response<JSONObject> parseResponse = new Response<>(response.getCode(), new JSONObject(body), response.getHeaders(), response.isNotModified());
            mDispatcher.dispatchDelivery(mCallBack, new DeliveryInfo(parseResponse));
        } else {
            // BYTE mode gets the response bytes as received (unzipped for gzip), not decoded text.
            Response<byte[]> byteResponse = new Response<>(response.getCode(), response.getBody(), response.getHeaders(), response.isNotModified());
            mDispatcher.dispatchDelivery(mCallBack, new DeliveryInfo(byteResponse));
        }
    }


    /**
     * 解析GZIP的数据
     *
     * @param response response
     */
    private void parseGzipData(Response<byte[]> response) {
        // The body is unzipped whole and decoded with the header charset, falling back to utf-8,
        // so line breaks are kept.
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(response.getBody()));
            ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzip.read(buffer)) != -1) {
                unzipped.write(buffer, 0, len);
            }
            gzip.close();
            Response<byte[]> unzippedResponse = new Response<>(response.getCode(), unzipped.toByteArray(), response.getHeaders(), response.isNotModified());
            callbackData(unzippedResponse, new String(unzippedResponse.getBody(), HttpUtils.parseCharset(response.getHeaders(), PROTOCOL_CHARSET)));
        } catch (IOException e) {
            e.printStackTrace();
            mDispatcher.dispatchError(mCallBack, new Error(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()), mNetWorkParams.getUrl()));
        } catch (JSONException e) {
            e.printStackTrace();
            mDispatcher.dispatchError(mCallBack, new Error(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()), mNetWorkParams.getUrl()));
        }
    }

    public static final String GZIP = "gzip";

    public static final String CONTENT_ENCODING = "Content-Encoding";

    /***
     * Content-Encoding
     *
     * @return true(need parse gzip data), false(otherwise)
     */
    private boolean checkGzip(Response<byte[]> response) {
        // The header name and the value "gzip" must match exactly, including case, and the value
        // must be the only one.
        return response.getHeaders().containsKey(CONTENT_ENCODING) && response.getHeaders().get(CONTENT_ENCODING).equals(GZIP);
    }


    /**
     * 获取返回的错误信息
     *
     * @param connection connection
     */
    private String processGetErrorParam(HttpURLConnection connection) throws IOException {
        return connection.getResponseMessage();
    }

    /**
     * 获取网络请求的返回参数
     *
     * @param connection connection
     * @return 请求返回的参数
     */
    private byte[] processGetParam(HttpURLConnection connection) throws IOException {
        InputStream is = connection.getInputStream();
        DataInputStream dis = new DataInputStream(is);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffers = new byte[1024];
        int len;
        try {
            while ((len = dis.read(buffers, 0, 100)) > 0) {
                byteArrayOutputStream.write(buffers, 0, len);
            }
        } finally {
            dis.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 下载的文件的内容
     *
     * @param connection connection
     * @return 请求返回
     */
    private synchronized byte[] processDownloadFile(HttpURLConnection connection) throws IOException {
        // Success requires the bytes read to equal this length. When the server sends no length
        // (chunked) this is -1, and a download read to its end without a stop succeeds.
        int totalLength = connection.getContentLength();
        BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
        // Writes straight to the download path and overwrites any existing file there.
        FileOutputStream fos = new FileOutputStream(new File(mNetWorkParams.getDownloadPath()));
        int currentSize = 0;
        byte[] buffer = new byte[4096];
        ProgressInfo progressInfo = new ProgressInfo();
        setProgressInfo(progressInfo, DOWNLOAD_FILE_START, 0);
        try {
            do {
                int length = bis.read(buffer);
                if (length == -1) {
                    break;
                }
                // Set false by stopThread. The check comes after a read, so the chunk just read is
                // not written, and a stopped download ends as DOWNLOAD_FILE_ERROR.
                if (!mIsRunning) {
                    break;
                }
                currentSize += length;
                fos.write(buffer, 0, length);
            } while (true);
        } finally {
            fos.close();
            bis.close();
        }
        /**
         * 成功的 下载状态
         */
        if (currentSize == totalLength || (totalLength == -1 && mIsRunning)) {
            Logger.info("VideoDownload", "DOWNLOAD_FILE_完成----- currentSize = " + currentSize + "    totalSize = " + totalLength + "mNetWorkParams.getUrl()  = " + mNetWorkParams.getUrl());
            Logger.info("LOADED_VIDEO", "DOWNLOAD_FILE_完成----- currentSize = " + currentSize + "    totalSize = " + totalLength + "mNetWorkParams.getUrl()  = " + mNetWorkParams.getUrl());
            // Percentage 1 marks completion, and it is the only progress sent between start and
            // end.
            setProgressInfo(progressInfo, DOWNLOAD_FILE_FINISH, 1);
        } else {
            setProgressInfo(progressInfo, DOWNLOAD_FILE_ERROR, -1);
            return null;
        }
        // Only a finished download gets this marker; a failed one returns null.
        return "Download File Success".getBytes();
    }

    /**
     * 设置并分发下载状态
     *
     * @param progressInfo   实体类
     * @param statueCode     状态码
     * @param percentageCode 百分比
     */
    private synchronized void setProgressInfo(ProgressInfo progressInfo, int statueCode, int percentageCode) {
        progressInfo.setStatueCode(statueCode);
        progressInfo.setPercentage(percentageCode);
        mDispatcher.dispatchProgress(mProgressListener, new ProgressInfo(statueCode, percentageCode));
    }


    /**
     * 当前线程的Thread.id
     */
    public long getThreadId() {
        // Returns the id of whichever thread calls this method, which is the worker only when
        // called from run.
        return Thread.currentThread().getId();
    }


    /**
     * 把header的加入connection中去
     *
     * @param connection connection
     */
    private void addHeaders(HttpURLConnection connection) {
        if (mHeaders != null && mHeaders.size() > 0) {
            for (String key : mHeaders.keySet()) {
                connection.addRequestProperty(key, mHeaders.get(key));
            }
        }
    }


    /**
     * Parse data use this charset.
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * 下载文件的start
     */
    private static final int DOWNLOAD_FILE_START = 10000;

    /**
     * 下载文件的结束
     */
    private static final int DOWNLOAD_FILE_FINISH = 10002;

    /**
     * 下载文件的错误
     */
    private static final int DOWNLOAD_FILE_ERROR = 10003;

    public void setProgressListener(ProgressListener progressListener) {
        this.mProgressListener = progressListener;
    }

    /**
     * 停止执行
     */
    public void stopThread() {
        // Only the download reads this flag, so a plain request runs to the end. run sets it
        // true again at start, so a call made before run has no effect.
        mIsRunning = false;
    }


    /**
     * 是否正在执行
     *
     * @return boolean
     */
    public boolean isRunning() {
        return mIsRunning;
    }
}
