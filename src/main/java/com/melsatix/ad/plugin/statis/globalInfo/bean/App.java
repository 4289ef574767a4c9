/*
 * A plain holder for the app part of the global info: id, package, app and SDK versions, channel
 * and two app lists. The two lists have setters but no getters, and toString leaves them out, so
 * logs show only the scalar fields.
 */
package com.melsatix.ad.plugin.statis.globalInfo.bean;

import java.util.List;

/**
 * The host app as the ad server sees it.
 */
public class App {
    private String app_id;
    private String app_package;
    private Version app_version;
    private String channel_id;
    private Version sdk_version;
    /**
     * Both lists stay null unless a setter is called, and nothing here reads them back.
     */
    private List<AppInfo> install_app_list;
    private List<AppInfo> used_app_list;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_package() {
        return app_package;
    }

    public void setApp_package(String app_package) {
        this.app_package = app_package;
    }

    public Version getApp_version() {
        return app_version;
    }

    public void setApp_version(Version app_version) {
        this.app_version = app_version;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public Version getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(Version sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setInstall_app_list(List<AppInfo> install_app_list) {
        this.install_app_list = install_app_list;
    }

    public void setUsed_app_list(List<AppInfo> used_app_list) {
        this.used_app_list = used_app_list;
    }

    @Override
    public String toString() {
        // Both app lists are left out of this string.
        return "App{" +
                "app_id='" + app_id + '\'' +
                ", app_package='" + app_package + '\'' +
                ", app_version=" + app_version +
                ", channel_id='" + channel_id + '\'' +
                ", sdk_version=" + sdk_version +
                '}';
    }
}
