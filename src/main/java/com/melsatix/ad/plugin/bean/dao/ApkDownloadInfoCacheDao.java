/*
 * Converts between ApkDownloadInfoCache objects and rows of one SQLite table for greenDAO.
 * createTable and dropTable issue the DDL, the bindValues pair fills insert and update statements,
 * and the readEntity pair builds objects from a cursor. updateKeyAfterInsert writes the new row id
 * back into the object. Column order is fixed: 0 is _id, 1 the download id and 2 the package name,
 * and every bind and read here follows that order.
 */
package com.melsatix.ad.plugin.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melsatix.ad.plugin.bean.business.ApkDownloadInfoCache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps ApkDownloadInfoCache to table APK_DOWNLOAD_INFO_CACHE, keyed by its Long Id.
 */
public class ApkDownloadInfoCacheDao extends AbstractDao<ApkDownloadInfoCache, Long> {

    public static final String TABLENAME = "APK_DOWNLOAD_INFO_CACHE";

    /**
     * Properties of entity ApkDownloadInfoCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key is a Long, so an unsaved entity can carry a null id.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        /**
         * A primitive long, so the column is NOT NULL and is always bound.
         */
        public final static Property DownloadApkId = new Property(1, long.class, "downloadApkId", false, "DOWNLOAD_APK_ID");
        public final static Property ApkPackageName = new Property(2, String.class, "apkPackageName", false, "APK_PACKAGE_NAME");
    }


    public ApkDownloadInfoCacheDao(DaoConfig config) {
        super(config);
    }
    
    public ApkDownloadInfoCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table changes nothing; with false, the
        // statement fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids above any used before, so a deleted row's id is
        // never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"APK_DOWNLOAD_INFO_CACHE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"DOWNLOAD_APK_ID\" INTEGER NOT NULL ," + // 1: downloadApkId
                "\"APK_PACKAGE_NAME\" TEXT);"); // 2: apkPackageName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APK_DOWNLOAD_INFO_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ApkDownloadInfoCache entity) {
        // clearBindings resets the reused statement, so a null field binds as NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
        Long Id = entity.getId();
        if (Id != null) {
            // A null id is left unbound, so _id is NULL on insert and SQLite assigns the next key.
            stmt.bindLong(1, Id);
        }
        // Bind indexes start at 1, one above the property ordinals.
        stmt.bindLong(2, entity.getDownloadApkId());
 
        String apkPackageName = entity.getApkPackageName();
        if (apkPackageName != null) {
            stmt.bindString(3, apkPackageName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ApkDownloadInfoCache entity) {
        // Same binding as the method above, for the platform statement type; both must use the
        // same indexes.
        stmt.clearBindings();
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
        stmt.bindLong(2, entity.getDownloadApkId());
 
        String apkPackageName = entity.getApkPackageName();
        if (apkPackageName != null) {
            stmt.bindString(3, apkPackageName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key can be read
        // from the middle of a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApkDownloadInfoCache readEntity(Cursor cursor, int offset) {
        // Reads in the same column order as Properties. Column 1 needs no null check, because it
        // is NOT NULL.
        ApkDownloadInfoCache entity = new ApkDownloadInfoCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.getLong(offset + 1), // downloadApkId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // apkPackageName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApkDownloadInfoCache entity, int offset) {
        // Refills an existing object instead of creating one; every field is overwritten, null
        // included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownloadApkId(cursor.getLong(offset + 1));
        entity.setApkPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ApkDownloadInfoCache entity, long rowId) {
        // For an INTEGER PRIMARY KEY, SQLite's row id is the _id value itself, so after this the
        // object matches its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ApkDownloadInfoCache entity) {
        // A null entity gives a null key instead of an exception; hasKey below has no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ApkDownloadInfoCache entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
