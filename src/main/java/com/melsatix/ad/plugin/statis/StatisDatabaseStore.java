/*
 * Implements StatisStore on OrmPersistManager, keeping each log entry as a StatisCache row, behind
 * a process-wide singleton. getCount loads every row to count them. takeContents loads the rows,
 * returns the contents of the first count rows and deletes those rows before returning. Both
 * methods share the static lock that also guards creation.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;

import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.bean.business.StatisCache;
import com.melsatix.ad.plugin.statis.api.StatisStore;
import com.melsatix.ad.plugin.statis.bean.StatisInfo;

import java.util.ArrayList;
import java.util.List;

public class StatisDatabaseStore implements StatisStore<StatisInfo> {

    private static final Object lock = new Object();
    private static StatisDatabaseStore sInstance;

    private Context context;

    private StatisDatabaseStore(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: the context from the first call is kept, and contexts passed later
     * are ignored.
     */
    public static StatisDatabaseStore getInstance(Context context) {

        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new StatisDatabaseStore(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public long getCount() {

        synchronized (lock) {
            // Counting loads every stored row, so its cost grows with the cache size.
            List<StatisCache> verifyInfos = OrmPersistManager.getInstance(context).readObjects(StatisCache.class);
            long count = 0;
            if (verifyInfos != null) {
                count = verifyInfos.size();
            }
            return count;
        }
    }

    @Override
    public List<String> takeContents(int count) {

        synchronized (lock) {
            List<StatisCache> objects = OrmPersistManager.getInstance(context).readObjects(StatisCache.class);
            List<Long> ids = new ArrayList<>();
            List<String> verifyInfos = new ArrayList<>();
            // The request is clamped to what is stored: asking for 120 with 30 rows returns at
            // most 30. Null rows are skipped but still use up the count.
            if (count > objects.size()) {
                count = objects.size();
            }
            for (int i = 0; i < count; i++) {
                StatisCache statisCache = objects.get(i);
                if (statisCache != null) {
                    ids.add(statisCache.getId());
                    verifyInfos.add(statisCache.getContent());
                }
            }
            // Rows are deleted before the contents are returned, so after this the returned list
            // is the only copy.
            deleteByIds(StatisCache.class, ids);
            return verifyInfos;
        }
    }

    private void deleteByIds(Class target, List<Long> idsList) {
        if (idsList.size() > 0) {
            OrmPersistManager.getInstance(context).delete(target, idsList);
        }
    }

    @Override
    public void flush() {

    }
}
