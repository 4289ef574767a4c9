/*
 * Builds one DAO per cached entity type over a shared database and registers each one so the
 * session can route work by entity class. The constructor copies each DAO's config from the given
 * map and sets up its identity scope with the requested type. It then creates each DAO with that
 * config and this session, and registers it last. The getters hand out these same four instances
 * for the session's lifetime, and clear empties the identity scopes without touching the database.
 */
package com.melsatix.ad.plugin.bean.dao;

import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.business.ApkDownloadInfoCache;
import com.melsatix.ad.plugin.bean.business.SdkEventCache;
import com.melsatix.ad.plugin.bean.business.StatisCache;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned copies, so scope state set up or cleared here is not shared with other
     * sessions built from the same map.
     */
    private final DaoConfig adResourceCacheItemDaoConfig;
    private final DaoConfig apkDownloadInfoCacheDaoConfig;
    private final DaoConfig sdkEventCacheDaoConfig;
    private final DaoConfig statisCacheDaoConfig;

    private final AdResourceCacheItemDao adResourceCacheItemDao;
    private final ApkDownloadInfoCacheDao apkDownloadInfoCacheDao;
    private final SdkEventCacheDao sdkEventCacheDao;
    private final StatisCacheDao statisCacheDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the four DAO classes; a missing one makes get
        // return null and clone throw.
        adResourceCacheItemDaoConfig = daoConfigMap.get(AdResourceCacheItemDao.class).clone();
        adResourceCacheItemDaoConfig.initIdentityScope(type);

        apkDownloadInfoCacheDaoConfig = daoConfigMap.get(ApkDownloadInfoCacheDao.class).clone();
        apkDownloadInfoCacheDaoConfig.initIdentityScope(type);

        sdkEventCacheDaoConfig = daoConfigMap.get(SdkEventCacheDao.class).clone();
        sdkEventCacheDaoConfig.initIdentityScope(type);

        statisCacheDaoConfig = daoConfigMap.get(StatisCacheDao.class).clone();
        statisCacheDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, since each takes its
        // config at construction.
        adResourceCacheItemDao = new AdResourceCacheItemDao(adResourceCacheItemDaoConfig, this);
        apkDownloadInfoCacheDao = new ApkDownloadInfoCacheDao(apkDownloadInfoCacheDaoConfig, this);
        sdkEventCacheDao = new SdkEventCacheDao(sdkEventCacheDaoConfig, this);
        statisCacheDao = new StatisCacheDao(statisCacheDaoConfig, this);

        registerDao(AdResourceCacheItem.class, adResourceCacheItemDao);
        registerDao(ApkDownloadInfoCache.class, apkDownloadInfoCacheDao);
        registerDao(SdkEventCache.class, sdkEventCacheDao);
        registerDao(StatisCache.class, statisCacheDao);
    }
    
    /**
     * Drops cached entities from every identity scope, so later loads read rows from the database
     * again.
     */
    public void clear() {
        adResourceCacheItemDaoConfig.clearIdentityScope();
        apkDownloadInfoCacheDaoConfig.clearIdentityScope();
        sdkEventCacheDaoConfig.clearIdentityScope();
        statisCacheDaoConfig.clearIdentityScope();
    }

    public AdResourceCacheItemDao getAdResourceCacheItemDao() {
        return adResourceCacheItemDao;
    }

    public ApkDownloadInfoCacheDao getApkDownloadInfoCacheDao() {
        return apkDownloadInfoCacheDao;
    }

    public SdkEventCacheDao getSdkEventCacheDao() {
        return sdkEventCacheDao;
    }

    public StatisCacheDao getStatisCacheDao() {
        return statisCacheDao;
    }

}
