/*
 * A plain holder for the network part of the global info: cellular id, connection type, IPv4
 * address, operator type and a list of Wi-Fi access points, each with a getter and a setter.
 */
package com.melsatix.ad.plugin.statis.globalInfo.bean;

import java.util.List;

/**
 * The device's network: connection_type as NetworkUtils.getNetworkType gives it, operator_type
 * 0 when unknown.
 */
public class NetWork {
    private String cellular_id;
    private int connection_type;
    private String ipv4;
    private int operator_type;
    /**
     * Null until set, and left out of toString.
     */
    private List<WiFiAp> wifi_aps;

    public String getCellular_id() {
        return cellular_id;
    }

    public void setCellular_id(String cellular_id) {
        this.cellular_id = cellular_id;
    }

    public int getConnection_type() {
        return connection_type;
    }

    public void setConnection_type(int connection_type) {
        this.connection_type = connection_type;
    }

    public String getIpv4() {
        return ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public int getOperator_type() {
        return operator_type;
    }

    public void setOperator_type(int operator_type) {
        this.operator_type = operator_type;
    }

    public List<WiFiAp> getWifi_aps() {
        return wifi_aps;
    }

    public void setWifi_aps(List<WiFiAp> wifi_aps) {
        this.wifi_aps = wifi_aps;
    }

    @Override
    public String toString() {
        return "NetWork{" +
                "cellular_id='" + cellular_id + '\'' +
                ", connection_type=" + connection_type +
                ", ipv4='" + ipv4 + '\'' +
                ", operator_type=" + operator_type +
                '}';
    }
}
