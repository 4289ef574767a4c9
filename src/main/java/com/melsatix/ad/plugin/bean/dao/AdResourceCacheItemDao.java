/*
 * Maps AdResourceCacheItem objects to rows of the AD_RESOURCE_CACHE_ITEM SQLite table for
 * greenDAO's AbstractDao. Properties fixes each field's ordinal and column name, and createTable
 * builds the columns in that same order. The two bindValues overloads write fields to statement
 * positions one higher than the ordinal, and the readEntity methods read them back from cursor
 * column offset plus ordinal. Keeping these four in step is what makes a stored row load back as
 * the same object. After an insert, updateKeyAfterInsert copies the generated row id into the
 * entity, and getKey and hasKey read it for later updates and deletes.
 */
package com.melsatix.ad.plugin.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AdResourceCacheItemDao extends AbstractDao<AdResourceCacheItem, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, which repeat it as a literal.
     */
    public static final String TABLENAME = "AD_RESOURCE_CACHE_ITEM";

    /**
     * Properties of entity AdResourceCacheItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; the column is _id, so every read and bind of
         * the key uses position 0 in cursors and 1 in statements.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property AdKey = new Property(1, String.class, "adKey", false, "AD_KEY");
        public final static Property AdSlotId = new Property(2, String.class, "adSlotId", false, "AD_SLOT_ID");
        public final static Property ResourceType = new Property(3, int.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property VideoUrl = new Property(4, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property ResourcePath = new Property(5, String.class, "resourcePath", false, "RESOURCE_PATH");
        public final static Property ResourceCacheState = new Property(6, int.class, "resourceCacheState", false, "RESOURCE_CACHE_STATE");
        public final static Property ExpireTime = new Property(7, int.class, "expireTime", false, "EXPIRE_TIME");
        /**
         * Declared boolean here but stored as an INTEGER 0 or 1, as bindValues and readEntity
         * convert it.
         */
        public final static Property IsNextShow = new Property(8, boolean.class, "isNextShow", false, "IS_NEXT_SHOW");
        public final static Property LandpageResource = new Property(9, String.class, "landpageResource", false, "LANDPAGE_RESOURCE");
        public final static Property AdListString = new Property(10, String.class, "adListString", false, "AD_LIST_STRING");
        public final static Property IsAutoCacheAd = new Property(11, boolean.class, "isAutoCacheAd", false, "IS_AUTO_CACHE_AD");
        public final static Property TemplateID = new Property(12, int.class, "templateID", false, "TEMPLATE_ID");

    }


    public AdResourceCacheItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used by DaoSession, which passes itself so this DAO belongs to that session.
     */
    public AdResourceCacheItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a table that is already there is kept and no error is raised.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns and object fields nullable TEXT ones; readEntity
        // relies on this, reading primitive columns without a null check, where a NULL would come
        // back as 0.
        db.execSQL("CREATE TABLE " + constraint + "\"AD_RESOURCE_CACHE_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"AD_KEY\" TEXT," + // 1: adKey
                "\"AD_SLOT_ID\" TEXT," + // 2: adSlotId
                "\"RESOURCE_TYPE\" INTEGER NOT NULL ," + // 3: resourceType
                "\"VIDEO_URL\" TEXT," + // 4: videoUrl
                "\"RESOURCE_PATH\" TEXT," + // 5: resourcePath
                "\"RESOURCE_CACHE_STATE\" INTEGER NOT NULL ," + // 6: resourceCacheState
                "\"EXPIRE_TIME\" INTEGER NOT NULL ," + // 7: expireTime
                "\"IS_NEXT_SHOW\" INTEGER NOT NULL ," + // 8: isNextShow
                "\"LANDPAGE_RESOURCE\" TEXT," + // 9: landpageResource
                "\"AD_LIST_STRING\" TEXT," + // 10: adListString
                "\"IS_AUTO_CACHE_AD\" INTEGER NOT NULL ," + // 11: isAutoCacheAd
                "\"TEMPLATE_ID\" INTEGER NOT NULL );"); // 12: templateID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_RESOURCE_CACHE_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdResourceCacheItem entity) {
        // The statement is reused across entities and null fields below are skipped rather than
        // bound, so clearing first makes each skipped position NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        // A null Id leaves position 1 NULL, so SQLite's AUTOINCREMENT assigns a new key on insert.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String adKey = entity.getAdKey();
        if (adKey != null) {
            stmt.bindString(2, adKey);
        }
 
        String adSlotId = entity.getAdSlotId();
        if (adSlotId != null) {
            stmt.bindString(3, adSlotId);
        }
        // Statement positions are ordinal plus one: resourceType has ordinal 3 and binds at 4.
        stmt.bindLong(4, entity.getResourceType());
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(5, videoUrl);
        }
 
        String resourcePath = entity.getResourcePath();
        if (resourcePath != null) {
            stmt.bindString(6, resourcePath);
        }
        stmt.bindLong(7, entity.getResourceCacheState());
        stmt.bindLong(8, entity.getExpireTime());
        // Booleans become 1L or 0L to fit the INTEGER column.
        stmt.bindLong(9, entity.getIsNextShow() ? 1L: 0L);
 
        String landpageResource = entity.getLandpageResource();
        if (landpageResource != null) {
            stmt.bindString(10, landpageResource);
        }
 
        String adListString = entity.getAdListString();
        if (adListString != null) {
            stmt.bindString(11, adListString);
        }
        stmt.bindLong(12, entity.getIsAutoCacheAd() ? 1L: 0L);
        stmt.bindLong(13, entity.getTemplateID());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdResourceCacheItem entity) {
        // Same bindings as the DatabaseStatement overload above, for Android's SQLiteStatement; a
        // change to one must be made in the other.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String adKey = entity.getAdKey();
        if (adKey != null) {
            stmt.bindString(2, adKey);
        }
 
        String adSlotId = entity.getAdSlotId();
        if (adSlotId != null) {
            stmt.bindString(3, adSlotId);
        }
        stmt.bindLong(4, entity.getResourceType());
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(5, videoUrl);
        }
 
        String resourcePath = entity.getResourcePath();
        if (resourcePath != null) {
            stmt.bindString(6, resourcePath);
        }
        stmt.bindLong(7, entity.getResourceCacheState());
        stmt.bindLong(8, entity.getExpireTime());
        stmt.bindLong(9, entity.getIsNextShow() ? 1L: 0L);
 
        String landpageResource = entity.getLandpageResource();
        if (landpageResource != null) {
            stmt.bindString(10, landpageResource);
        }
 
        String adListString = entity.getAdListString();
        if (adListString != null) {
            stmt.bindString(11, adListString);
        }
        stmt.bindLong(12, entity.getIsAutoCacheAd() ? 1L: 0L);
        stmt.bindLong(13, entity.getTemplateID());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null when it holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AdResourceCacheItem readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in ordinal order, so with offset 5 the Id comes from
        // column 5 and templateID from column 17; the boolean columns are read as shorts and any
        // nonzero value counts as true.
        AdResourceCacheItem entity = new AdResourceCacheItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // adKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // adSlotId
            cursor.getInt(offset + 3), // resourceType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videoUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // resourcePath
            cursor.getInt(offset + 6), // resourceCacheState
            cursor.getInt(offset + 7), // expireTime
            cursor.getShort(offset + 8) != 0, // isNextShow
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // landpageResource
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // adListString
            cursor.getShort(offset + 11) != 0, // isAutoCacheAd
            cursor.getInt(offset + 12) // templateID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AdResourceCacheItem entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column mapping as
        // the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAdKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAdSlotId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResourceType(cursor.getInt(offset + 3));
        entity.setVideoUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResourcePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResourceCacheState(cursor.getInt(offset + 6));
        entity.setExpireTime(cursor.getInt(offset + 7));
        entity.setIsNextShow(cursor.getShort(offset + 8) != 0);
        entity.setLandpageResource(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAdListString(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsAutoCacheAd(cursor.getShort(offset + 11) != 0);
        entity.setTemplateID(cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AdResourceCacheItem entity, long rowId) {
        // Writes SQLite's generated row id back into the entity so later updates and deletes
        // through this DAO can find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AdResourceCacheItem entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(AdResourceCacheItem entity) {
        // Unlike getKey this dereferences entity directly, so it must be non-null; a null Id means
        // the entity has no key yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entity fields may be changed after construction, as the
        // in-place readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}
