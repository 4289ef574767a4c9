/*
 * Wraps one greenDAO session as a process-wide singleton. getInstance opens the database once. The
 * save, update, read, count and delete methods forward to the session, or to the DAO registered
 * for the given class. The four query helpers build their conditions from AdResourceCacheItemDao's
 * columns, whatever class is passed, and all sort by ascending Id.
 */
package com.melsatix.ad.plugin.bean;

import android.content.Context;

import com.melsatix.ad.plugin.bean.dao.AdResourceCacheItemDao;
import com.melsatix.ad.plugin.bean.dao.DaoMaster;
import com.melsatix.ad.plugin.bean.dao.DaoSession;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.List;

/**
 * The plug-in's SQLite database over greenDAO. The session keeps no identity scope, so every read
 * returns fresh objects and callers may reuse an entity for several rows.
 */
public class OrmPersistManager {

    private static final String DB_NAME = "ksyun_ad_plugin.db";

    private static OrmPersistManager instance;

    private final DaoSession session;

    private OrmPersistManager(Context context) {
        // Only the application context is kept, so the singleton holds no screen alive.
        // getWritableDb creates the tables on first open through OpenHelper.onCreate.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
        session = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
    }

    /**
     * Opens the database on the first call; later calls ignore their context.
     */
    public static synchronized OrmPersistManager getInstance(Context context) {
        // The class lock keeps two first callers from opening the database twice.
        if (instance == null) {
            instance = new OrmPersistManager(context);
        }
        return instance;
    }

    /**
     * Inserts a row and returns its new id.
     */
    public long saveObject(Object object) {
        return session.insert(object);
    }

    public void updateObject(Object object) {
        session.update(object);
    }

    public <T> List<T> readObjects(Class<T> clazz) {
        return session.loadAll(clazz);
    }

    public long count(Class clazz) {
        // getDao works only for classes whose DAO is registered in DaoMaster.
        return session.getDao(clazz).count();
    }

    public void delete(Object object) {
        session.delete(object);
    }

    @SuppressWarnings("unchecked")
    public void delete(Class clazz, List<Long> ids) {
        // All listed keys are deleted in one transaction. An id with no row has no effect, since a
        // DELETE that matches nothing changes nothing.
        session.getDao(clazz).deleteByKeyInTx(ids);
    }

    public void deleteAllObject(Class clazz) {
        session.deleteAll(clazz);
    }

    public <T> List<T> queryItemsBySlotId(Class<T> clazz, String adSlotId) {
        // Returns every row for the slot, lowest Id first, or an empty list when none match.
        return session.queryBuilder(clazz)
                .where(AdResourceCacheItemDao.Properties.AdSlotId.eq(adSlotId))
                .orderAsc(AdResourceCacheItemDao.Properties.Id).list();
    }

    public <T> List<T> queryItemsByAdkey(Class<T> clazz, String adKey, String adSlotId) {
        return session.queryBuilder(clazz)
                .where(AdResourceCacheItemDao.Properties.AdKey.eq(adKey),
                        AdResourceCacheItemDao.Properties.AdSlotId.eq(adSlotId))
                .orderAsc(AdResourceCacheItemDao.Properties.Id).list();
    }

    /**
     * A row is returned only when all three columns match at once.
     */
    public <T> List<T> queryItemsByConditions(Class<T> clazz, String adKey, String adSlotId, String videoUrl) {
        return session.queryBuilder(clazz)
                .where(AdResourceCacheItemDao.Properties.AdKey.eq(adKey),
                        AdResourceCacheItemDao.Properties.AdSlotId.eq(adSlotId),
                        AdResourceCacheItemDao.Properties.VideoUrl.eq(videoUrl))
                .orderAsc(AdResourceCacheItemDao.Properties.Id).list();
    }

    public <T> List<T> queryItemsByAutoCache(Class<T> clazz, boolean isAutoCacheAd, boolean isNextShow) {
        return session.queryBuilder(clazz)
                .where(AdResourceCacheItemDao.Properties.IsAutoCacheAd.eq(isAutoCacheAd),
                        AdResourceCacheItemDao.Properties.IsNextShow.eq(isNextShow))
                .orderAsc(AdResourceCacheItemDao.Properties.Id).list();
    }
}
