/*
 * Declares a contract for recording and sending statistics that takes a pluggable cache, accepts
 * log strings and exposes count, capacity and timing settings.
 */
package com.melsatix.ad.plugin.statis.base;

public interface IStatisManager {

    public void startRecord();

    public void setCountNeedToSend(long countNeedToSend);
    
    public void setMaxSaveCount(int maxCount);

    public void setLoopTimeToSend(long loopTimeToSend);

    public void stopRecord();

    public void sendStatis();

    /**
     * The parameter uses the raw IStatisCache type, so the cache's element type is not checked.
     */
    public void initStatisCache(IStatisCache cache);

    public void saveLog(final String log);
}
