/*
 * Lets callers check for MIUI and for the game centre package, then bind to the game centre
 * service and pass it an APK description through one shared KsyunIpcManager. Call init before
 * bindGameCenterService, because binding uses the stored application context. Call setKsyunApkInfo
 * before silentInstallApk, which forwards whatever info is held at the time, null included.
 * Binding, initGameCenter and installApk all go through the same ipcManager, so they share its
 * connection state.
 */
package com.melsatix.ad.plugin.silentinstall.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ksyunsilentinstall.ipc.aidl.KsyunApkInfo;
import com.melsatix.ad.plugin.silentinstall.ipc.KsyunIpcManager;

import java.lang.reflect.Method;

/**
 * Silent install of a downloaded APK through the game centre app, on MIUI where that app is
 * installed.
 */
public class KsyunSilentInstallManager {

    private static final KsyunSilentInstallManager instance = new KsyunSilentInstallManager();

    private final KsyunIpcManager ipcManager = new KsyunIpcManager();
    private Context mContext;
    private KsyunApkInfo mApkInfo;

    public static KsyunSilentInstallManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so this static singleton never
        // holds on to an Activity.
        mContext = context.getApplicationContext();
    }

    public void setKsyunApkInfo(KsyunApkInfo apkInfo) {
        mApkInfo = apkInfo;
    }

    /**
     * MIUI names its UI version in a system property that other systems lack.
     */
    public boolean isInMIUIEnv() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            // SystemProperties is not part of the public SDK, so it is reached by reflection. Any
            // failure, such as a missing class or method, counts as not MIUI.
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isInstallGameCenterApp(Context context) {
        try {
            // Flags 0 asks for no extra package data. Only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(KsyunIpcManager.GAME_CENTER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void bindGameCenterService(KsyunIpcManager.ServiceConnectionListener listener) {
        ipcManager.bindService(mContext, listener);
    }

    public void initGameCenter() {
        ipcManager.initGameCenter();
    }

    public void silentInstallApk() {
        ipcManager.installApk(mApkInfo);
    }
}
