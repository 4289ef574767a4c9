/*
 * Persists SdkEventCache objects as rows of two columns, _id and CONTENT, for greenDAO. The static
 * methods create and drop the table. bindValues maps an object onto statement parameters 1 and 2,
 * and readEntity maps cursor columns offset and offset+1 back. updateKeyAfterInsert copies the new
 * row id into the object, so a later update or delete finds its row.
 */
package com.melsatix.ad.plugin.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melsatix.ad.plugin.bean.business.SdkEventCache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps SdkEventCache to table SDK_EVENT_CACHE, keyed by its Long Id.
 */
public class SdkEventCacheDao extends AbstractDao<SdkEventCache, Long> {

    public static final String TABLENAME = "SDK_EVENT_CACHE";

    /**
     * Properties of entity SdkEventCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor column relative to the offset; the bind index is the ordinal
         * plus one.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        /**
         * Nullable text: a null Content is stored as NULL and read back as null.
         */
        public final static Property Content = new Property(1, String.class, "Content", false, "CONTENT");
    }


    public SdkEventCacheDao(DaoConfig config) {
        super(config);
    }
    
    public SdkEventCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, a second create is a no-op; with false, it fails when the table is already
        // there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT ids only grow. For example, after rows 1 to 3 are deleted, the next insert
        // gets 4, not 1.
        db.execSQL("CREATE TABLE " + constraint + "\"SDK_EVENT_CACHE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"CONTENT\" TEXT);"); // 1: Content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SDK_EVENT_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SdkEventCache entity) {
        // Without clearing, a null Content would leave parameter 2 holding the previous entity's
        // text.
        stmt.clearBindings();
        Long Id = entity.getId();
        // A null id leaves parameter 1 unbound, so the insert gets a fresh id from SQLite.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String Content = entity.getContent();
        if (Content != null) {
            stmt.bindString(2, Content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SdkEventCache entity) {
        // Mirror of the method above for the platform statement; both must bind the same indexes.
        stmt.clearBindings();
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String Content = entity.getContent();
        if (Content != null) {
            stmt.bindString(2, Content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, for callers that need the id without building an object.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SdkEventCache readEntity(Cursor cursor, int offset) {
        // Example: with offset 0, column 0 holding 7 and column 1 NULL, this gives an object with
        // Id 7 and Content null.
        SdkEventCache entity = new SdkEventCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // Content
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SdkEventCache entity, int offset) {
        // Overwrites both fields in place, so the caller's object ends up equal to the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SdkEventCache entity, long rowId) {
        // Without this, the inserted object would keep a null id and have no key to update or
        // delete by.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SdkEventCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(SdkEventCache entity) {
        // Throws NullPointerException on a null entity, unlike getKey.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
