/*
 * Handles connectivity broadcasts by reducing the state to one of three status strings and posting
 * it as a NetChangeEvent on the default EventBus. Below Lollipop it asks ConnectivityManager for
 * the WiFi and mobile types directly. From Lollipop on it walks every network from getAllNetworks.
 * Nothing is kept between broadcasts, and each onReceive call queries the current state from
 * scratch.
 */
package com.melsatix.ad.plugin.network.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.melsatix.ad.plugin.log.Logger;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.NetChangeEvent;

public class NetWorkStateReceiver extends BroadcastReceiver {


    /**
     * The lint check for the network-state permission is silenced here, so the manifest must grant
     * that permission for these ConnectivityManager queries to succeed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("NetWorkStateReceiver", "网络发生改变 ----->  API level <  23 ");
        // getAllNetworks and getNetworkInfo(Network) need API 21, so older devices use the
        // per-type getNetworkInfo(int) lookups instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A device without WiFi or a mobile radio has no info for that type, which counts as
            // not connected.
            boolean wifiConnected = netWorkInfo != null && netWorkInfo.isConnected();
            boolean mobileConnected = mobNetInfo != null && mobNetInfo.isConnected();
            // When both WiFi and mobile are connected, this branch only logs. Subscribers receive
            // no event in that case.
            if (wifiConnected && mobileConnected) {
                Logger.info("NetWorkStateReceiver", "WIFI已连接,移动数据已连接 ");
            } else if (wifiConnected && !mobileConnected) {
                Logger.info("NetWorkStateReceiver", "WiFi已连接");
                EventBus.getDefault().post(new NetChangeEvent("WiFi已连接"));
            } else if (!wifiConnected && mobileConnected) {
                Logger.info("NetWorkStateReceiver", "移动数据已连接");
                EventBus.getDefault().post(new NetChangeEvent("移动数据已连接"));
            } else {
                Logger.info("NetWorkStateReceiver", "没有网络");
                EventBus.getDefault().post(new NetChangeEvent("没有网络"));
            }
        } else {
            Logger.info("NetWorkStateReceiver", "网络发生改变 -----> API level >  23 ");
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // Each Network is looked up again below, and its info can be null if it disappeared in
            // between. The null check skips such entries.
            Network[] networks = connectivityManager.getAllNetworks();
            StringBuilder sb = new StringBuilder();
            String netInfo = null;
            // Later networks overwrite earlier results, so the last matching entry wins. A
            // disconnected WIFI or MOBILE entry, or a network gone since getAllNetworks (no info),
            // leaves the previous value, but an empty type name resets it to "没有网络".
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                if (networkInfo == null) {
                    continue;
                }
                Logger.info("NetWorkStateReceiver", "networkInfo.getTypeName() = " + networkInfo.getTypeName());
                if (TextUtils.isEmpty(networkInfo.getTypeName())) {
                    netInfo = "没有网络";
                } else if (networkInfo.getTypeName().contains("WIFI")) {
                    if (networkInfo.isConnected()) {
                        netInfo = "WiFi已连接";
                    }
                } else if (networkInfo.getTypeName().contains("MOBILE")) {
                    if (networkInfo.isConnected()) {
                        netInfo = "移动数据已连接";
                    }
                }
            }
            // No networks, only null info, or only disconnected WIFI/MOBILE entries leave netInfo
            // null. Example: [WIFI disconnected] gives null, which becomes "没有网络". [MOBILE
            // connected, WIFI disconnected] stays "移动数据已连接", because the disconnected entry does
            // not overwrite it.
            if (null == netInfo) {
                netInfo = "没有网络";
            }
            Logger.info("NetWorkStateReceiver", "netInfo =  " + netInfo);
            // Unlike the pre-Lollipop branch, this path always posts exactly one event per
            // broadcast.
            EventBus.getDefault().post(new NetChangeEvent(netInfo));
        }
    }
}
