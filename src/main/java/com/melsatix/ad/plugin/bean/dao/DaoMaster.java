/*
 * Registers the four DAO classes with greenDAO and owns their table setup. createAllTables and
 * dropAllTables call each DAO's static DDL in one fixed order. newSession builds a session from
 * the registered configs, with a chosen identity scope. OpenHelper hooks these into opening the
 * database, so the tables exist before the first query.
 */
package com.melsatix.ad.plugin.bean.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This number is stored in the database file; opening a file with a lower number runs
     * OpenHelper.onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AdResourceCacheItemDao.createTable(db, ifNotExists);
        ApkDownloadInfoCacheDao.createTable(db, ifNotExists);
        SdkEventCacheDao.createTable(db, ifNotExists);
        StatisCacheDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AdResourceCacheItemDao.dropTable(db, ifExists);
        ApkDownloadInfoCacheDao.dropTable(db, ifExists);
        SdkEventCacheDao.dropTable(db, ifExists);
        StatisCacheDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface, so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // These calls fill daoConfigMap, which every session built below is made from.
        registerDaoClass(AdResourceCacheItemDao.class);
        registerDaoClass(ApkDownloadInfoCacheDao.class);
        registerDaoClass(SdkEventCacheDao.class);
        registerDaoClass(StatisCacheDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so repeated loads of one row return the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables on first open; a schema change drops and recreates them.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false because onCreate runs only for a new file, where no table exists yet.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every upgrade discards all stored rows. IF EXISTS keeps the drop from failing when a
            // table is missing.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
