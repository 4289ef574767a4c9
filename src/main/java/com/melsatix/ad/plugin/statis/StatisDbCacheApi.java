/*
 * Stores statistics strings as StatisCache rows through OrmPersistManager and serves as the
 * IStatisCache behind StatisCacheManager. Before saving, it trims rows once the stored count
 * reaches the limit, and reading a batch deletes the rows it returns, so each row is handed out
 * once. Every public operation holds the shared static lock, and the nested private calls take it
 * again, which works because Java monitors are reentrant.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;

import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.bean.business.StatisCache;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.statis.base.IStatisCache;
import com.melsatix.ad.plugin.statis.bean.StatisInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * DB存储接口
 */
public class StatisDbCacheApi implements IStatisCache<StatisInfo> {

  public static final long ONE_DAY = 86400L * 1000;
  private static final Object lockObject = new Object();
  private static StatisDbCacheApi statisCache;
  /**
   * Static, so all callers share the limit; it stays 0 until setMaxSaveCount runs, and with 0
   * every save first deletes one row because any size is at least 0.
   */
  private static int mMaxSaveCount;
  private Context mContext;

  private StatisDbCacheApi(Context context) {
    mContext = context;
  }

  /**
   * Only the context of the first call is kept; later calls return the same instance whatever
   * context they pass.
   */
  public static StatisDbCacheApi getInstance(Context context) {
    if (statisCache == null) {
      synchronized (lockObject) {
        if (statisCache == null) {
          statisCache = new StatisDbCacheApi(context);
        }
      }
    }
    return statisCache;
  }

  @Override
  public void setMaxSaveCount(int maxSaveCount) {
    mMaxSaveCount = maxSaveCount;
  }

  @Override
  public void saveStatisData(String info) {
    synchronized (lockObject) {
      if (arriveMaxCount()) {
        deleteForGroundLog();
        saveSingleLog(info);
      } else {
        saveSingleLog(info);
      }
    }
  }

  @Override
  public List getStatisData(int count) {
    List logsSave;
    synchronized (lockObject) {

      List<StatisCache> allLogs = OrmPersistManager.getInstance(mContext).readObjects
              (StatisCache.class);
      List<Long> logsId = new ArrayList<>();
      logsSave = new ArrayList<>();

      // Clamps the request to the stored row count, so asking for 120 with 50 stored returns 50.
      if (count > allLogs.size()) {
        count = allLogs.size();
      }

      for (int i = 0; i < count; i++) {
        StatisCache logCache = allLogs.get(i);
        if (logCache != null) {
          logsId.add(logCache.getId());
          logsSave.add(logCache.getContent());
        }
      }

      // Rows are removed as soon as they are read, before any upload result is known; an empty id
      // list skips the delete.
      deleteHaveUpLoad(StatisCache.class, logsId);
    }
    return logsSave;
  }

  private void deleteHaveUpLoad(Class beanClass, List<Long> logsId) {
    if (logsId.size() > 0) {
      OrmPersistManager.getInstance(mContext).delete(beanClass, logsId);
    }
  }

  @Override
  public long getStatisTotalCount() {
    long count = 0;
    synchronized (lockObject) {
      // Counts by loading every row, so the cost grows with the cache size.
      List logs = OrmPersistManager.getInstance(mContext).readObjects(StatisCache.class);
      if (logs != null) {
        count = logs.size();
      }
    }
    return count;
  }

  @Override
  public void checkTimeLiness() {
  }

  private void saveSingleLog(String statisJson) {
    synchronized (lockObject) {
      Logger.debug("LOG_RECORD", "saveSingleLog  jsonString = " + statisJson);
      StatisCache logCache = new StatisCache();

      logCache.setContent(statisJson);
      OrmPersistManager.getInstance(mContext).saveObject(logCache);
    }
  }

  private void deleteForGroundLog() {
    synchronized (lockObject) {
      Logger.debug("LOG_RECORD", "deleteForGroundLo");
      List<StatisCache> logsSave = OrmPersistManager
              .getInstance(mContext).readObjects(StatisCache.class);
      // Removes up to getDeleteCount() rows, taken from the start of the list that readObjects
      // returns.
      for (int i = 0; i < getDeleteCount() && i < logsSave.size(); i++) {
        OrmPersistManager.getInstance(mContext).delete(logsSave.get(i));
      }
    }
  }

  private int getDeleteCount() {
    // A third of the limit, but at least one: 10000 gives 3333, while 2 or a non-positive limit
    // gives 1.
    int deleteCount = mMaxSaveCount > 0 ? mMaxSaveCount / 3 : 0;
    deleteCount = deleteCount > 0 ? deleteCount : 1;
    return deleteCount;
  }

  private boolean arriveMaxCount() {
    synchronized (lockObject) {
      // A null result counts as not full, so the save goes ahead without trimming.
      List objects = OrmPersistManager.getInstance(mContext).readObjects(StatisCache.class);
      if (objects != null) {
        if (objects.size() >= mMaxSaveCount) {
          Logger.debug("LOG_RECORD", "arriveMaxCount  objects.size() = " + objects.size() + "     " +
                  "***|config maxSaveCount = " + mMaxSaveCount);
          return true;
        }
      } else {
        Logger.debug("LOG_RECORD", "arriveMaxCount  objects = null       ***|config maxSaveCount = " +
                mMaxSaveCount);
      }
      return false;
    }
  }
}
