/*
 * Stand-in for the host SDK, which loads this plug-in and hands it these types; only the members
 * the plug-in calls are here.
 */
package com.melsatix.ad.sdk;

public interface IKsyunApkDownLoadListener {
    void onDownloadStart(DownLoadInfo info);

    void onDownloadFailed(DownLoadInfo info);

    void onDownloadSuccessful(DownLoadInfo info);

    void onInstallSuccessful(DownLoadInfo info);
}
