/*
 * Holds one process-wide IStatisCache and forwards save, read, count, expiry-check and limit calls
 * to it, so callers reach the storage through a single instance. Until setStatisCacheManager
 * supplies a cache, every call does nothing and reads return null or 0.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;

import com.melsatix.ad.plugin.statis.base.IStatisCache;

import java.util.List;

public class StatisCacheManager {
  private static StatisCacheManager statisCacheManager = new StatisCacheManager();
  private Context mContext;
  private IStatisCache mStatisCache;

  public static StatisCacheManager getInstance() {
    return statisCacheManager;
  }

  public void setStatisCacheManager(IStatisCache statisCache) {
    this.mStatisCache = statisCache;
  }

  public void saveStatisData(String data) {
    if (mStatisCache != null) {
      mStatisCache.saveStatisData(data);
    }
  }

  /**
   * When no cache is set this returns null rather than an empty list, so callers must handle null.
   */
  public List getStatisData(int count) {
    List statisList = null;
    if (mStatisCache != null) {
      statisList = mStatisCache.getStatisData(count);
    }
    return statisList;
  }

  public long getStatisTotalCount() {
    long count = 0;
    if (mStatisCache != null) {
      count = mStatisCache.getStatisTotalCount();
    }
    return count;
  }

  public void checkTimeLiness() {
    if (mStatisCache != null) {
      mStatisCache.checkTimeLiness();
    }
  }

  public void setMaxCacheCount(int maxCacheCount) {
    if (mStatisCache != null) {
      mStatisCache.setMaxSaveCount(maxCacheCount);
    }
  }
}
