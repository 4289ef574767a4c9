/*
 * Talks to the game centre app's install service through a Messenger. bindService binds by action
 * and package; the connection stores the Messenger when it connects and clears it when it
 * disconnects, telling the listener each time. initGameCenter and installApk then send a message
 * with a what code and the apk info in a Bundle. Until a connection exists they only log an error.
 */
package com.melsatix.ad.plugin.silentinstall.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ksyunsilentinstall.ipc.aidl.KsyunApkInfo;
import com.melsatix.ad.plugin.log.Logger;

/**
 * The connection to the game centre app's install service.
 */
public class KsyunIpcManager {

    public static final String GAME_CENTER_PACKAGE = "com.ksyunsilentinstall";
    private static final String ACTION_INSTALL_SERVICE = "com.ksyunsilentinstall.ipc.INSTALL_SERVICE";
    private static final int MSG_INIT = 1;
    private static final int MSG_INSTALL = 2;

    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceConnectFail();

        void onServiceDisconnected();
    }

    private Messenger mService;

    /**
     * Binds the service; a service that cannot be bound is reported as a failed connection.
     */
    public void bindService(Context context, final ServiceConnectionListener listener) {
        // Setting the package makes the intent explicit, which bindService needs for a service
        // intent from Android 5.0 on.
        Intent intent = new Intent(ACTION_INSTALL_SERVICE).setPackage(GAME_CENTER_PACKAGE);
        boolean bound = context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = new Messenger(service);
                listener.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, sends are refused until onServiceConnected runs again.
                mService = null;
                listener.onServiceDisconnected();
            }
        }, Context.BIND_AUTO_CREATE);
        // A false result means no connection callback will come, so the failure is reported at
        // once; on success the listener hears later through the callbacks.
        if (!bound) {
            listener.onServiceConnectFail();
        }
    }

    public void initGameCenter() {
        send(MSG_INIT, null);
    }

    public void installApk(KsyunApkInfo apkInfo) {
        send(MSG_INSTALL, apkInfo);
    }

    private void send(int what, KsyunApkInfo apkInfo) {
        if (mService == null) {
            Logger.error("SilentInstall", "service not connected");
            return;
        }
        // The message comes from the framework's pool. MSG_INIT puts a null apk_info entry in the
        // Bundle, so the service gets the same layout for both codes.
        Message message = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putParcelable("apk_info", apkInfo);
        message.setData(data);
        try {
            mService.send(message);
        } catch (RemoteException e) {
            Logger.error("SilentInstall", "send failed " + e.getMessage());
        }
    }
}
