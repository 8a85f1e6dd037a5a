/*
 * Converts MessageIDBean objects to and from rows for greenDAO's AbstractDao. AbstractDao calls
 * bindValues on insert or update, readEntity and readKey when a query returns rows, and
 * updateKeyAfterInsert once SQLite has given a new row its id. Booleans travel as INTEGER 0 or 1,
 * and a null String or id becomes SQL NULL. createTable and dropTable are static, so schema code
 * can call them before any DAO exists.
 */
package com.belrivex.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps MessageIDBean to table MESSAGE_IDBEAN with a Long key. The column order id, sendUserRongID,
 * hadReceive, hadReply is shared by createTable, bindValues, readEntity and Properties.
 */
public class MessageIDBeanDao extends org.greenrobot.greendao.AbstractDao<MessageIDBean, Long> {

    public static final String TABLENAME = "MESSAGE_IDBEAN";
    public MessageIDBeanDao(DaoConfig config) {
        super(config);
    }
    public MessageIDBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeating it
        // on an existing database does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two flags are primitive booleans stored as 0/1, so their columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_IDBEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SEND_USER_RONG_ID\" TEXT," + // 1: sendUserRongID
                "\"HAD_RECEIVE\" INTEGER NOT NULL ," + // 2: hadReceive
                "\"HAD_REPLY\" INTEGER NOT NULL );"); // 3: hadReply
    }
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_IDBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageIDBean entity) {
        // greenDAO reuses compiled statements, and a null field below skips its bind; clearing
        // first makes that slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind slots start at 1 while cursor offsets start at 0, so column 0 (id) binds at
            // slot 1.
            stmt.bindLong(1, id);
        }

        String sendUserRongID = entity.getSendUserRongID();
        if (sendUserRongID != null) {
            stmt.bindString(2, sendUserRongID);
        }
        // true binds 1 and false binds 0, which fits the NOT NULL INTEGER column.
        stmt.bindLong(3, entity.getHadReceive() ? 1L: 0L);
        stmt.bindLong(4, entity.getHadReply() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageIDBean entity) {
        // Same bindings as the DatabaseStatement overload, for a raw Android statement; the two
        // must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sendUserRongID = entity.getSendUserRongID();
        if (sendUserRongID != null) {
            stmt.bindString(2, sendUserRongID);
        }
        stmt.bindLong(3, entity.getHadReceive() ? 1L: 0L);
        stmt.bindLong(4, entity.getHadReply() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so they need not start at
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MessageIDBean readEntity(Cursor cursor, int offset) {
        // Any nonzero stored flag reads back as true, not only 1.
        MessageIDBean entity = new MessageIDBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sendUserRongID
            cursor.getShort(offset + 2) != 0, // hadReceive
            cursor.getShort(offset + 3) != 0 // hadReply
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageIDBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSendUserRongID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHadReceive(cursor.getShort(offset + 2) != 0);
        entity.setHadReply(cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MessageIDBean entity, long rowId) {
        // Writes the new row id back, so the same object can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MessageIDBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageIDBean entity) {
        // Expects a non-null entity; false means the object has not been inserted yet.
        return entity.getId() != null;
    }

    /** Properties of entity MessageIDBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the cursor offsets in readEntity, and the last argument is
         * the real column name used in queries.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property sendUserRongIDProperty = new Property(1, String.class, "sendUserRongID", false, "SEND_USER_RONG_ID");
        public final static Property hadReceiveProperty = new Property(2, boolean.class, "hadReceive", false, "HAD_RECEIVE");
        public final static Property hadReplyProperty = new Property(3, boolean.class, "hadReply", false, "HAD_REPLY");
    }

}
