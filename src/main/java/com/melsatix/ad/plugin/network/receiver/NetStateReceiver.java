/*
 * Reacts to a connectivity broadcast by working out whether WiFi, mobile data or no network is
 * connected, logging the result and posting a NetChangeEvent with that text on the default
 * EventBus. Before Lollipop it queries WiFi and mobile by type; from Lollipop on it walks every
 * network from getAllNetworks, which exists only from that level.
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

import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.NetChangeEvent;
import com.melsatix.ad.plugin.log.Logger;

/**
 * 网络变化的广播接收者
 */

public class NetStateReceiver extends BroadcastReceiver {

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("NetWorkStateReceiver", "网络发生改变 ----->  API level <  23 ");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // getSystemService can return null, hence the check below.
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A device without WiFi or a mobile radio has no info for that type, which counts
                // as not connected.
                boolean wifiConnected = wifiNetwork != null && wifiNetwork.isConnected();
                boolean mobileConnected = mobileNetwork != null && mobileNetwork.isConnected();
                // When WiFi and mobile are both connected, this branch only logs and posts no
                // event.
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
                // Without a ConnectivityManager nothing is posted, only logged.
                Logger.info("NetWorkStateReceiver", "connMgr is null");
            }
        } else {
            Logger.info("NetWorkStateReceiver", "网络发生改变 -----> API level >  23 ");
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                // Each network below may overwrite this, so the last matching network wins; e.g. a
                // connected WIFI followed by a connected MOBILE leaves the mobile text.
                String netInfo = null;
                Network[] networks = connMgr.getAllNetworks();
                NetworkInfo networkInfo;
                for (Network network : networks) {
                    networkInfo = connMgr.getNetworkInfo(network);
                    // A network whose info is null is logged and leaves netInfo unchanged.
                    if (networkInfo == null) {
                        Logger.error("NetWorkStateReceiver", "networkInfo ==  null");
                    } else {
                        Logger.info("NetWorkStateReceiver", "networkInfo.getTypeName() = " + networkInfo.getTypeName());
                        if (!TextUtils.isEmpty(networkInfo.getTypeName())) {
                            if (networkInfo.getTypeName().equals("WIFI")) {
                                // A disconnected WiFi or mobile entry does not reset netInfo, so
                                // an earlier connected network's text survives it.
                                if (networkInfo.isConnected()) {
                                    netInfo = "WiFi已连接";
                                }
                            } else if (networkInfo.getTypeName().equals("MOBILE")) {
                                if (networkInfo.isConnected()) {
                                    netInfo = "移动数据已连接";
                                }
                            }
                        } else {
                            // An empty type name sets the no-network text, replacing any earlier
                            // result, though a later connected network can still replace it in
                            // turn.
                            netInfo = "没有网络";
                        }
                    }
                }
                // Covers an empty network list or no connected WIFI/MOBILE entry, so this branch
                // always posts an event.
                if (netInfo == null) {
                    netInfo = "没有网络";
                }
                Logger.info("NetWorkStateReceiver", "netInfo =  " + netInfo);
                EventBus.getDefault().post(new NetChangeEvent(netInfo));
            } else {
                Logger.info("NetWorkStateReceiver", "connMgr is null");
            }
        }

    }
}
