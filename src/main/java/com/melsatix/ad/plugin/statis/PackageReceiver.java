/*
 * Watches package install and removal broadcasts for apps downloaded from ads. addPendingAd stores
 * the reporter's current ad under "package:" plus the package name, the form getDataString returns
 * for these broadcasts. An install of a tracked package reports code 102001, posts an
 * ApkLoadStatusEvent built from the first material and saves an install event, keeping the entry;
 * a real removal reports 102011 and drops the entry.
 */
package com.melsatix.ad.plugin.statis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.ApkLoadStatusEvent;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.statis.cache.SdkEventReporter;
import com.melsatix.ad.sdk.DownLoadInfo;
import com.ksyunsilentinstall.ipc.aidl.KsyunApkInfo;

import java.util.HashMap;

public class PackageReceiver extends BroadcastReceiver {

  /**
   * Keys carry the "package:" prefix so they compare directly with the intent's data string.
   */
  private HashMap<String, Ad> pendingAds;

  public PackageReceiver() {
    pendingAds = new HashMap<>();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // Any exception from handling is printed and swallowed so a bad broadcast does not escape
      // the receiver.
      handlePackageEvent(context, intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void handlePackageEvent(Context context, Intent intent) {
    // Nothing is parsed when no package is being tracked.
    if (pendingAds.size() == 0 || intent == null || TextUtils.isEmpty(intent.getAction())) {
      return;
    }
    String packageName = intent.getDataString();
    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
      if (pendingAds.containsKey(packageName)) {
        Ad ad = pendingAds.get(packageName);
        StatisReporter.getInstance().pushAdInstallEvent(102001, ad);
        Logger.info("AdBehavior", "" + packageName);
        KsyunApkInfo ksyunApkInfo = new KsyunApkInfo();
        if (ad.meta_group != null && !ad.meta_group.isEmpty()) {
          ksyunApkInfo.apkDownloadUrl = ad.meta_group.get(0).click_url;
          ksyunApkInfo.apkName = ad.meta_group.get(0).source;
          ksyunApkInfo.apkPackageName = ad.meta_group.get(0).app_package;
          EventBus.getDefault().post(new ApkLoadStatusEvent(4,new DownLoadInfo(ad.getAdslot_id(),ksyunApkInfo.apkName,ksyunApkInfo.apkPackageName)));
        }

        // The install event is saved even when the ad has no materials, then with an empty
        // KsyunApkInfo.
        SdkEventReporter.getInstance(context).saveInstallEvent(ksyunApkInfo, 1, 2);
      }
    }

    // An update in place also sends a removal, flagged as replacing; the app stays installed.
    if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
      if (pendingAds.containsKey(packageName)) {
        Ad ad = pendingAds.get(packageName);
        StatisReporter.getInstance().pushAdInstallEvent(102011, ad);
        // Only a real removal drops the entry, so a reinstall after an update is still recognised.
        pendingAds.remove(packageName);
        Logger.info("AdBehavior", "" + packageName);
      }
    }
  }

  public void addPendingAd(String packageName) {
    Logger.info("AdBehavior", "" + packageName);
    // The prefix makes the key match the data string of later broadcasts.
    packageName = "package:" + packageName;
    pendingAds.put(packageName, StatisReporter.getInstance().getAd());
  }
}
