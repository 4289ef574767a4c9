/*
 * Runs HTTP requests and plain tasks on a cached thread pool. request and requestWithProgress wrap
 * the params and listener in an HttpRequestRunnable, together with a shared ResponseDispatcher
 * built on a main-looper Handler. requestWithProgress also attaches a progress listener, and both
 * then submit the runnable. getInstance offers one lazily made shared instance.
 */
package com.melsatix.ad.plugin.network.http;

import android.os.Handler;
import android.os.Looper;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.ResponseDispatcher;
import com.melsatix.ad.plugin.network.callback.NetWorkRequester;
import com.melsatix.ad.plugin.network.callback.ProgressListener;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.bean.NetWorkParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: Http 请求分发
 */
public class HttpRequestManager implements NetWorkRequester {

    private static HttpRequestManager instance;

    private ExecutorService executor;

    private ResponseDispatcher dispatcher;

    public HttpRequestManager() {

        // A cached pool starts a new thread whenever none is idle, so simultaneous requests do not
        // queue behind each other.
        executor = Executors.newCachedThreadPool();

        // The Handler is tied to the main looper, so the dispatcher can post to the main thread
        // whichever thread builds the manager.
        dispatcher = new ResponseDispatcher(new Handler(Looper.getMainLooper()));
    }

    /**
     * Creates the instance lazily on first call; synchronized, so concurrent first calls share one.
     */
    public static synchronized HttpRequestManager getInstance() {

        if (instance == null) {
            instance = new HttpRequestManager();
        }

        return instance;
    }

    @Override
    synchronized public void request(NetWorkParams param, ResponseListener listener) {

        HttpRequestRunnable httpRequestRunnable = new HttpRequestRunnable(param, listener, dispatcher);

        try {
            // The lock covers only submission; the returned Future is discarded, so an exception
            // thrown inside the runnable is kept there and never seen here.
            executor.submit(httpRequestRunnable);

        } catch (Exception e) {

            Logger.error("HttpRequestManager", String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()));
        }

    }

    @Override
    synchronized public void requestWithProgress(NetWorkParams param, ResponseListener listener, ProgressListener progressListener) {

        HttpRequestRunnable httpRequestRunnable = new HttpRequestRunnable(param, listener, dispatcher);

        httpRequestRunnable.setProgressListener(progressListener);

        try {

            executor.submit(httpRequestRunnable);

        } catch (Exception e) {

            Logger.error("HttpRequestManager", String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()));
        }
    }

    @Override
    synchronized public void submit(Runnable task) {

        if (task != null) {

            executor.submit(task);

        } else {

            Logger.error("HttpRequestManager", "runnable  is null");
        }

    }



}
