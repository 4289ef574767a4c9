/*
 * Gives plug-in code a service-like base that is no Android Service. attach stores the context and
 * then calls onCreate, so a subclass's onCreate can already use getContext. By default it binds
 * nothing and asks to be restarted.
 */
package com.melsatix.ad.plugin.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plug-in service: a plain object with a service's lifecycle, run in the host's process with
 * the context it is attached to.
 */
public class BasePluginService {

    /**
     * Null until attach runs.
     */
    private Context mContext;

    /**
     * Gives the service its context and creates it.
     */
    public void attach(Context context) {
        mContext = context;
        onCreate();
    }

    public Context getContext() {
        return mContext;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public void onDestroy() {
    }
}
