/*
 * Maps RobotLinkBean objects to the ROBOT_LINK_BEAN table for greenDAO. It creates and drops the
 * table, binds an entity's fields to statement parameters for insert and update, and rebuilds
 * entities from cursor rows. The column order is id, uid, num throughout. Bind indexes 1 to 3,
 * cursor offsets 0 to 2 and the Properties ordinals must therefore stay aligned with the CREATE
 * TABLE text.
 */
package com.belrivex.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RobotLinkBeanDao extends org.greenrobot.greendao.AbstractDao<RobotLinkBean, Long> {

    public static final String TABLENAME = "ROBOT_LINK_BEAN";
    public RobotLinkBeanDao(DaoConfig config) {
        super(config);
    }
    public RobotLinkBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is an AUTOINCREMENT primary key and num may not be NULL; uid has no uniqueness
        // constraint, so the table itself allows repeated uids.
        db.execSQL("CREATE TABLE " + constraint + "\"ROBOT_LINK_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"NUM\" INTEGER NOT NULL );"); // 2: num
    }
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROBOT_LINK_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RobotLinkBean entity) {
        // Clearing first matters because a statement can be reused; a null id or uid then stays
        // unbound and is stored as NULL, not as an earlier value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        // num is bound unconditionally, which satisfies the NOT NULL column.
        stmt.bindLong(3, entity.getNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RobotLinkBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        stmt.bindLong(3, entity.getNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; the key is column offset + 0
        // and reads as null when NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RobotLinkBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its three-argument constructor, in column order id, uid,
        // num.
        RobotLinkBean entity = new RobotLinkBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.getInt(offset + 2) // num
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RobotLinkBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNum(cursor.getInt(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RobotLinkBean entity, long rowId) {
        // Writes the row ID that SQLite assigned back into the entity, so a later update or delete
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RobotLinkBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RobotLinkBean entity) {
        // False for an entity with no id yet, such as a new RobotLinkBean before its insert.
        return entity.getId() != null;
    }

    /** Properties of entity RobotLinkBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property num = new Property(2, int.class, "num", false, "NUM");
    }

}
