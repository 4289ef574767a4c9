/*
 * Aggregates the app, device, network and GPS details into one object, built through the nested
 * Builder. The private constructor always creates fresh App, Device, NetWork and Gps instances, so
 * the four getters that return them never yield null. The remaining getters and setters are flat
 * shortcuts that read or write one field of one of those four objects. Some shortcut names differ
 * from the fields they touch, for example setRecentAppList and getOperatorId.
 */
package com.melsatix.ad.plugin.statis.globalInfo.bean;

import android.content.Context;

import java.util.List;

public class GlobalDataInfo {

    private App app;
    private Device device;
    private NetWork netWork;
    private Gps gps;


    /**
     * Every instance gets its own four sub-objects, so two GlobalDataInfo objects never share
     * state unless a caller passes the same list or value object into both.
     */
    private GlobalDataInfo(Builder builder) {
        app = new App();
        device = new Device();
        netWork = new NetWork();
        gps = new Gps();
    }

    /**
     * Returns the live App held here, so changes made through it also show up in getAppPackage,
     * getChannelId and the other app shortcuts.
     */
    public App getApp() {
        return app;
    }

    public String getAppPackage() {
        return app.getApp_package();
    }

    public Version getAppVersionName() {
        return app.getApp_version();
    }

    public String getCellularId() {
        return netWork.getCellular_id();
    }

    public String getChannelId() {
        return app.getChannel_id();
    }


    public int getConnectionType() {
        return netWork.getConnection_type();
    }

    public int getCoordinateType() {
        return gps.getCoordinate_type();
    }

    public Device getDevice() {
        return device;
    }

    public int getDeviceType() {
        return device.getDevice_type();
    }

    public Gps getGps() {
        return gps;
    }

    public String getIPv4() {
        return netWork.getIpv4();
    }

    public double getLatitude() {
        return gps.getLatitude();
    }

    public double getLongtitude() {
        return gps.getLongtitude();
    }

    public String getModel() {
        return device.getModel();
    }

    public NetWork getNetWork() {
        return netWork;
    }

    /**
     * Reads NetWork.operator_type. setOperatorId writes the same field, so the two stay paired
     * despite the different name.
     */
    public int getOperatorId() {
        return netWork.getOperator_type();
    }

    public int getOsType() {
        return device.getOs_type();
    }

    public Version getOsVersion() {
        return device.getOs_version();
    }

    public Size getScreenSize() {
        return device.getScreen_size();
    }

    public int getScreenType() {
        return device.getScreen_type();
    }

    public Version getSdkVersion() {
        return app.getSdk_version();
    }

    public int getTimestamp() {
        return gps.getTimestamp();
    }

    public UdId getUniqueInfo() {
        return device.getUdid();
    }

    public String getVendor() {
        return device.getVendor();
    }

    public List<WiFiAp> getWifi_aps() {
        return netWork.getWifi_aps();
    }




    public void setAppId(String appId) {
        app.setApp_id(appId);
    }
    public void setAppPackage(String appPackage) {
        app.setApp_package(appPackage);
    }

    public void setAppVersionName(Version appVersionName) {
        app.setApp_version(appVersionName);
    }
    public void setCellularId(String cellularId) {
        netWork.setCellular_id(cellularId);
    }
    public void setChannelId(String channelId) {
        app.setChannel_id(channelId);
    }

    public void setConnectionType(int connectionType) {
        netWork.setConnection_type(connectionType);
    }

    public void setCoordinateType(int coordinateType) {
        gps.setCoordinate_type(coordinateType);
    }

    public void setCpuInfo(String cpuInfo) {
        device.setCpu_info(cpuInfo);
    }

    public void setDeviceType(int deviceType) {
        device.setDevice_type(deviceType);
    }

    /**
     * Writes three Device fields in one call, so all three are overwritten together even if one
     * argument is null.
     */
    public void setGpuInfo(String renderer, String vendor, String version) {
        device.setGpu_renderer(renderer);
        device.setGpu_vendor(vendor);
        device.setGpu_version(version);
    }

    public void setIPv4(String ipv4) {
        netWork.setIpv4(ipv4);
    }

    public void setInstallAppList(List<AppInfo> installAppList) {
        app.setInstall_app_list(installAppList);
    }

    public void setLatitude(double latitude) {
        gps.setLatitude(latitude);
    }

    public void setLongtitude(double longtitude) {
        gps.setLongtitude(longtitude);
    }

    /**
     * Sets both memory figures at once. Arguments go in memory size then max memory size order,
     * and swapping them would silently store them in each other's field.
     */
    public void setMemoryInfo(int memorySize, int maxMemorySize) {
        device.setMemory_size(memorySize);
        device.setMax_memory_size(maxMemorySize);
    }

    public void setModel(String model) {
        device.setModel(model);
    }

    public void setOperatorId(int operatorId) {
        netWork.setOperator_type(operatorId);
    }

    public void setOsType(int osType) {
        device.setOs_type(osType);
    }

    public void setOsVersion(Version osVersion) {
        device.setOs_version(osVersion);
    }

    public void setRamInfo(RamInfo ramInfo) {
        device.setRam_info(ramInfo);
    }

    /**
     * Stores the list in App's used_app_list field; there is no matching getter on this class.
     */
    public void setRecentAppList(List<AppInfo> recentAppList) {
        app.setUsed_app_list(recentAppList);
     }

    public void setScreenSize(Size screenSize) {
        device.setScreen_size(screenSize);
    }

    public void setScreenType(int screenType) {
        device.setScreen_type(screenType);
    }

    public void setSdkVersion(Version sdkVersion) {
        app.setSdk_version(sdkVersion);
    }

    public void setTimestamp(int timestamp) {
        gps.setTimestamp(timestamp);
    }

    public void setUniqueInfo(UdId udId) {
        device.setUdid(udId);
    }

    public void setVendor(String vendor) {
        device.setVendor(vendor);
    }

    public void setWifi_aps(List<WiFiAp> wifiAps) {
        netWork.setWifi_aps(wifiAps);
    }

    @Override
    public String toString() {
        // Numbers the four parts 1 to 4 in app, device, network and GPS order, each using its own
        // toString, inside braces with leading and trailing newlines.
        return "{\n" +
                "1.>>>" + app + "," +
                "2.>>>" + device + "," +
                "3.>>>" + netWork + "," +
                "4.>>>" + gps +"\n" + "}";
    }

    /**
     * Builder is the only way to get an instance, because the constructor is private.
     */
    public static class Builder {
        private Context mContext;

        public Builder() {
        }

        public GlobalDataInfo build() {
            return new GlobalDataInfo(this);
        }

        /**
         * Returns the builder itself so calls can be chained, as in new
         * Builder().context(ctx).build().
         */
        public Builder context(Context context) {
            mContext = context;
            return this;
        }

    }
}
