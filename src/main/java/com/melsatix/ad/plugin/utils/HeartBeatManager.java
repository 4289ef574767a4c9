package com.melsatix.ad.plugin.utils;

/**
 * Heartbeat with the ad server, which also keeps the server's clock.
 */
public class HeartBeatManager {

    private static final HeartBeatManager instance = new HeartBeatManager();

    /**
     * Server time minus local time, in seconds.
     */
    private volatile long serverTimeOffset;

    public static HeartBeatManager getInstance() {
        return instance;
    }

    /**
     * The server's current time in epoch seconds, as of the last heartbeat reply.
     */
    public long getServerTime() {
        return System.currentTimeMillis() / 1000 + serverTimeOffset;
    }
}
