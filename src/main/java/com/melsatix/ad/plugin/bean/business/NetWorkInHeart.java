/*
 * Carries one network type code, set once by the constructor and exposed by no getter.
 */
package com.melsatix.ad.plugin.bean.business;

/**
 * The connection a heartbeat is sent over, coded as NetworkUtils.getNetworkType gives it.
 */
public class NetWorkInHeart {
    private int connection_type;

    public NetWorkInHeart(int connection_type) {
        this.connection_type = connection_type;
    }
}
