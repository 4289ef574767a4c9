/*
 * Single shared holder of the PackageReceiver. register creates it and registers it for package
 * added and removed broadcasts; trackPackage only records packages while a receiver exists and
 * otherwise does nothing; unregister clears it. init and release hold the plug-in's AssetManager.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;

public class StatisManager {

  private static StatisManager instance = new StatisManager();
  /**
   * Static so the static trackPackage can reach the receiver created by register.
   */
  private static PackageReceiver packageReceiver;
  private Context context;
  /**
   * The plug-in's assets while a screen that reports statistics is open.
   */
  private AssetManager assets;

  public static StatisManager getInstance() {
    return instance;
  }

  public static void trackPackage(String packageName) {
    if (packageReceiver != null) {
      packageReceiver.addPendingAd(packageName);
    }
  }

  public void register(Context context) {
    this.context = context;
    registerReceiver();
  }

  public void unregister() {
    if (context != null) {
      context.unregisterReceiver(packageReceiver);
      this.context = null;
      this.packageReceiver = null;
    }
  }

  public void init(AssetManager assets) {
    this.assets = assets;
  }

  public void release() {
    assets = null;
  }

  private void registerReceiver() {
    try {
      packageReceiver = new PackageReceiver();
      IntentFilter filterPkg = new IntentFilter();
      filterPkg.addAction(Intent.ACTION_PACKAGE_ADDED);
      filterPkg.addAction(Intent.ACTION_PACKAGE_REMOVED);
      // Package broadcasts carry a package: URI, and a filter without this scheme would match none
      // of them.
      filterPkg.addDataScheme("package");
      context.registerReceiver(packageReceiver, filterPkg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
