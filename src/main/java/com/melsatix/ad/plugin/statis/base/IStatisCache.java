/*
 * Declares a cache contract that takes data in as strings and hands it back as a list of typed
 * entries.
 */
package com.melsatix.ad.plugin.statis.base;

import java.util.List;

public interface IStatisCache<T> {

    public void saveStatisData(String data);

    public List<T> getStatisData(int count);

    public long getStatisTotalCount();

    public void checkTimeLiness();

    public void setMaxSaveCount(int maxCount);
}
