/*
 * The base for statistics tables kept through OrmPersistManager. Subclasses supply the row limit
 * and the conversion of rows into upload items; this class does the saving, counting and reading.
 * save, getCount and fetchEvents are synchronized on the store, so a save and a fetch on the same
 * instance never interleave.
 */
package com.melsatix.ad.plugin.statis.install;

import android.content.Context;

import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.statis.manager.SdkEventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one statistics table in the plug-in database. Saving past the limit first drops the
 * oldest third of the rows; taking rows out deletes them.
 */
public abstract class BaseStatisStore implements SdkEventManager {

    protected Context context;

    public BaseStatisStore(Context context) {
        this.context = context;
    }

    public abstract int getMaxSaveCount();

    @Override
    public abstract void setMaxSaveCount(int maxSaveCount);

    /**
     * Turns up to countToDel of the given rows into upload items and deletes those rows.
     */
    public abstract List takeEvents(Class delClass, List<Object> eventCacheList, int countToDel);

    @Override
    public synchronized void save(Object bean) {
        // A limit of 0 or below means no cap. With a limit of 5000 and 5000 rows, the first 1666
        // rows that readObjects returns are deleted before the new row goes in. With a limit of 2,
        // max(1, 0) still deletes one row.
        if (getMaxSaveCount() > 0 && getCount(bean.getClass()) >= getMaxSaveCount()) {
            List rows = OrmPersistManager.getInstance(context).readObjects(bean.getClass());
            for (int i = 0; i < Math.max(1, getMaxSaveCount() / 3); i++) {
                OrmPersistManager.getInstance(context).delete(rows.get(i));
            }
        }
        OrmPersistManager.getInstance(context).saveObject(bean);
    }

    @Override
    public synchronized long getCount(Class beanClass) {
        return OrmPersistManager.getInstance(context).count(beanClass);
    }

    /**
     * Takes out the oldest count rows of the table.
     */
    @SuppressWarnings("unchecked")
    public synchronized List fetchEvents(int count, Class beanClass) {
        // The read list is copied into a new ArrayList, so takeEvents works on a list of its own.
        List<Object> rows = new ArrayList<Object>(OrmPersistManager.getInstance(context).readObjects(beanClass));
        return takeEvents(beanClass, rows, count);
    }

    protected void deleteByIds(Class beanClass, List<Long> ids) {
        // An empty id list skips the delete call entirely.
        if (ids.size() > 0) {
            OrmPersistManager.getInstance(context).delete(beanClass, ids);
        }
    }
}
