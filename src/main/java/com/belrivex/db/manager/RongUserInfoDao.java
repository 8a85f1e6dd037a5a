/*
 * Maps RongUserInfo objects to the RONG_USER_INFO table for greenDAO. It creates and drops the
 * table, binds an entity's four fields to statement parameters on insert and update, and rebuilds
 * entities from cursor rows. Several places share the column order id, vsId, headImg, nickName:
 * the CREATE TABLE text, the bind indexes 1 to 4, the cursor offsets 0 to 3 and the Properties
 * ordinals. Any new column has to be added to all of them in the same position.
 */
package com.belrivex.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RongUserInfoDao extends org.greenrobot.greendao.AbstractDao<RongUserInfo, Long> {

    public static final String TABLENAME = "RONG_USER_INFO";
    public RongUserInfoDao(DaoConfig config) {
        super(config);
    }
    public RongUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only id is constrained, as an AUTOINCREMENT primary key; the three text columns accept
        // NULL, and vsId is not unique, so one row per vsId is left to callers.
        db.execSQL("CREATE TABLE " + constraint + "\"RONG_USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VS_ID\" TEXT," + // 1: vsId
                "\"HEAD_IMG\" TEXT," + // 2: headImg
                "\"NICK_NAME\" TEXT);"); // 3: nickName
    }
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RONG_USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RongUserInfo entity) {
        // Bindings from an earlier use of the statement are cleared first, so each null field
        // below stays unbound and is written as NULL rather than as an old value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving id unbound on insert lets SQLite pick the next row ID.
            stmt.bindLong(1, id);
        }

        String vsId = entity.getVsId();
        if (vsId != null) {
            stmt.bindString(2, vsId);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(3, headImg);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RongUserInfo entity) {
        // Same binding as the method above, but for the platform SQLiteStatement type.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String vsId = entity.getVsId();
        if (vsId != null) {
            stmt.bindString(2, vsId);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(3, headImg);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset + 0, where offset is this entity's first column in the
        // cursor; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RongUserInfo readEntity(Cursor cursor, int offset) {
        RongUserInfo entity = new RongUserInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vsId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // headImg
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // nickName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RongUserInfo entity, int offset) {
        // Refreshes an existing object in place and overwrites all four fields, writing null
        // wherever the row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVsId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHeadImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RongUserInfo entity, long rowId) {
        // Writes the assigned row ID back, so the same object can then be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RongUserInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RongUserInfo entity) {
        return entity.getId() != null;
    }

    /** Properties of entity RongUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property vsId = new Property(1, String.class, "vsId", false, "VS_ID");
        public final static Property headImg = new Property(2, String.class, "headImg", false, "HEAD_IMG");
        public final static Property nickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
    }

}
