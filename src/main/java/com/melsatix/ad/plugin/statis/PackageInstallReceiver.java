/*
 * Watches package broadcasts for one awaited package and reports its install or uninstall to
 * BehaviorStatis. setPendingPackage stores the name in the "package:<name>" form that package
 * broadcasts carry as their data string, so onReceive can compare directly. Every broadcast is
 * ignored until a name is set.
 */
package com.melsatix.ad.plugin.statis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatix.ad.plugin.log.Logger;

/**
 * 广告安装状态检测
 */
public class PackageInstallReceiver extends BroadcastReceiver {
    private String pendingPackage;

    public PackageInstallReceiver() {
    }

    public void setPendingPackage(String packageName) {

        Logger.info("BEHAVIOR_LOG", "待安装包名 :" + packageName);

        // The prefix lets this value match intent.getDataString() exactly.
        pendingPackage = "package:" + packageName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Nothing is reported before a package is pending, or for intents without an action.
        if (TextUtils.isEmpty(pendingPackage) || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        String dataString = intent.getDataString();
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && pendingPackage.equals(dataString)) {
            // The prefixed string becomes the app name, and event 102001 is pushed with position
            // 0.
            BehaviorStatis.getInstance().setCurrentAppName(pendingPackage);
            BehaviorStatis.getInstance().pushAdEvent(102001, 0);
            Logger.info("BEHAVIOR_LOG", "安装了 :" + dataString);
        }

        // An update in place also sends a removal, flagged as replacing; the app stays installed.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                && pendingPackage.equals(dataString)) {
            BehaviorStatis.getInstance().setCurrentAppName(pendingPackage);
            BehaviorStatis.getInstance().pushAdEvent(102011, 0);
            Logger.info("BEHAVIOR_LOG", "卸载了 :" + dataString);
        }

    }
}
