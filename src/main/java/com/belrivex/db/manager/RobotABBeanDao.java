/*
 * Converts RobotABBean objects to and from ROBOT_ABBEAN rows for greenDAO's AbstractDao.
 * AbstractDao binds them on insert or update, rebuilds them from query cursors and writes each new
 * row id back. The table has only the key and a nullable uid column with no UNIQUE constraint, so
 * the same uid can appear in several rows.
 */
package com.belrivex.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps RobotABBean to table ROBOT_ABBEAN with a Long key. The column order id, uid is shared by
 * createTable, bindValues, readEntity and Properties.
 */
public class RobotABBeanDao extends org.greenrobot.greendao.AbstractDao<RobotABBean, Long> {

    public static final String TABLENAME = "ROBOT_ABBEAN";
    public RobotABBeanDao(DaoConfig config) {
        super(config);
    }
    public RobotABBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    public static void createTable(Database db, boolean ifNotExists) {
        // true yields CREATE TABLE IF NOT EXISTS, so calling it again on an existing table does
        // nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ROBOT_ABBEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT);"); // 1: uid
    }
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROBOT_ABBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RobotABBean entity) {
        // A null uid skips its bind, so clearing stops a reused statement from keeping the
        // previous uid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bound only when set; a null id lets AUTOINCREMENT pick one on insert.
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RobotABBean entity) {
        // Mirrors the DatabaseStatement overload for a raw SQLiteStatement; both must bind the
        // same slots.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's two columns begin in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RobotABBean readEntity(Cursor cursor, int offset) {
        // Column 0 becomes id and column 1 becomes uid; a NULL in either reads back as null.
        RobotABBean entity = new RobotABBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // uid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RobotABBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RobotABBean entity, long rowId) {
        // Sets the id on the inserted object so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RobotABBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RobotABBean entity) {
        // Unlike getKey above, this expects a non-null entity.
        return entity.getId() != null;
    }

    /** Properties of entity RobotABBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        /**
         * UID is the column name to use in a QueryBuilder condition when looking up one robot's
         * row.
         */
        public final static Property uidProperty = new Property(1, String.class, "uid", false, "UID");
    }

}
