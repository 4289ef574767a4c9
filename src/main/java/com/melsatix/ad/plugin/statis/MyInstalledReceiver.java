/*
 * Watches package install and removal broadcasts for apps registered through an ad, and reports
 * them against that ad. setPackageName stores the package under the ad that is current at that
 * moment, keyed as "package:<name>" to match the broadcast's data string. An install reports code
 * 102001, posts a load-status event and saves an install record, keeping the entry. A removal that
 * is not part of an update reports code 102011 and drops the entry.
 */
package com.melsatix.ad.plugin.statis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.ApkLoadStatusEvent;
import com.melsatix.ad.plugin.log.KsyLog;
import com.melsatix.ad.plugin.statis.manager.sdkEventCache.SdkEventManager;
import com.melsatix.ad.sdk.DownLoadInfo;
import com.ksyunsilentinstall.ipc.aidl.KsyunApkInfo;

import java.util.HashMap;

public class MyInstalledReceiver extends BroadcastReceiver {
    /**
     * Registering the same package again replaces the ad stored for it.
     */
    private HashMap<String, Ad> packageNameList = new HashMap<>();

    public void setPackageName(String packageName) {
        KsyLog.i("AdBehavior","待安装包名 :" + packageName);
        String mPackageName = "package:" + packageName;
        // The ad is captured at registration, so later changes to the current ad don't change
        // which ad is reported.
        packageNameList.put(mPackageName, StatisClient.getInstance().getCurrentAd());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from handling is printed and dropped, so onReceive returns normally.
        try {
            receiveEvent(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void receiveEvent(Context context, Intent intent) {
        // With nothing registered, every broadcast is ignored.
        if (packageNameList.size() == 0) {
            return;
        }
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String packageName = intent.getDataString();
        // The entry stays in the map after an install, so a later uninstall of the same package is
        // still reported.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && packageNameList.containsKey(packageName)) {
            Ad ad = packageNameList.get(packageName);
            StatisClient.getInstance().pushAdInstallEvent(102001, ad);
            KsyLog.i("AdBehavior","安装了 :" + packageName);
            KsyunApkInfo ksyunApkInfo = new KsyunApkInfo();
            // Without materials the APK info keeps its defaults and no status event is posted, but
            // the install record below is still saved.
            if (ad.meta_group != null && !ad.meta_group.isEmpty()) {
                ksyunApkInfo.apkDownloadUrl = ad.meta_group.get(0).click_url;
                ksyunApkInfo.apkName = ad.meta_group.get(0).source;
                ksyunApkInfo.apkPackageName = ad.meta_group.get(0).app_package;
                EventBus.getDefault().post(new ApkLoadStatusEvent(4, new DownLoadInfo(ad.getAdslot_id(), ksyunApkInfo.apkName, ksyunApkInfo.apkPackageName)));
            }
            SdkEventManager.getInstance(context).saveInstallEvent(ksyunApkInfo, 1, 2);
        }
        // An update in place also sends a removal, flagged as replacing; the app stays installed.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                && packageNameList.containsKey(packageName)) {
            Ad ad = packageNameList.get(packageName);
            StatisClient.getInstance().pushAdInstallEvent(102011, ad);
            packageNameList.remove(packageName);
            KsyLog.i("AdBehavior","卸载了 :" + packageName);
        }
    }
}
