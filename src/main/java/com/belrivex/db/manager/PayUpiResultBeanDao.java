/*
 * Converts PayUpiResultBean objects to and from PAY_UPI_RESULT_BEAN rows for greenDAO's
 * AbstractDao. bindValues feeds inserts and updates, readEntity and readKey rebuild objects from
 * query cursors, and updateKeyAfterInsert stores the new row id on the object. All four data
 * columns are nullable TEXT, so a null field is stored as SQL NULL and comes back null. ORDER_ID
 * has no UNIQUE constraint, so several rows may share one order id.
 */
package com.belrivex.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps PayUpiResultBean to table PAY_UPI_RESULT_BEAN with a Long key. The column order id, orderId,
 * response, uipAppName, uipAppPageName is shared by createTable, bindValues, readEntity and
 * Properties.
 */
public class PayUpiResultBeanDao extends org.greenrobot.greendao.AbstractDao<PayUpiResultBean, Long> {

    public static final String TABLENAME = "PAY_UPI_RESULT_BEAN";
    public PayUpiResultBeanDao(DaoConfig config) {
        super(config);
    }
    public PayUpiResultBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true lets the statement tolerate an existing table, for schema code that may
        // run more than once.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL: every field here is an object type that may be null, unlike
        // MessageIDBeanDao's boolean flags.
        db.execSQL("CREATE TABLE " + constraint + "\"PAY_UPI_RESULT_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ORDER_ID\" TEXT," + // 1: orderId
                "\"RESPONSE\" TEXT," + // 2: response
                "\"UIP_APP_NAME\" TEXT," + // 3: uipAppName
                "\"UIP_APP_PAGE_NAME\" TEXT);"); // 4: uipAppPageName
    }
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAY_UPI_RESULT_BEAN\"";
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error.
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PayUpiResultBean entity) {
        // Cleared first because a null field skips its bind; otherwise a reused statement would
        // keep the previous entity's string in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so AUTOINCREMENT assigns a fresh id on insert.
            stmt.bindLong(1, id);
        }

        String orderId = entity.getOrderId();
        if (orderId != null) {
            // Slots 2 to 5 follow column order: orderId, response, uipAppName, uipAppPageName.
            stmt.bindString(2, orderId);
        }

        String response = entity.getResponse();
        if (response != null) {
            stmt.bindString(3, response);
        }

        String uipAppName = entity.getUipAppName();
        if (uipAppName != null) {
            stmt.bindString(4, uipAppName);
        }

        String uipAppPageName = entity.getUipAppPageName();
        if (uipAppPageName != null) {
            stmt.bindString(5, uipAppPageName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PayUpiResultBean entity) {
        // Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; keep both in
        // step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(2, orderId);
        }

        String response = entity.getResponse();
        if (response != null) {
            stmt.bindString(3, response);
        }

        String uipAppName = entity.getUipAppName();
        if (uipAppName != null) {
            stmt.bindString(4, uipAppName);
        }

        String uipAppPageName = entity.getUipAppPageName();
        if (uipAppPageName != null) {
            stmt.bindString(5, uipAppPageName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is _id; offset shifts every read when this entity's columns do not start the
        // cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PayUpiResultBean readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order, so offset + 2 is the response and offset
        // + 4 the page name.
        PayUpiResultBean entity = new PayUpiResultBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // response
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uipAppName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // uipAppPageName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PayUpiResultBean entity, int offset) {
        // Overwrites every field of an existing object, id included, instead of creating a new
        // one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResponse(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUipAppName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUipAppPageName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PayUpiResultBean entity, long rowId) {
        // Keeps the object in step with its row, so a later update or delete by key finds it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PayUpiResultBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PayUpiResultBean entity) {
        // Expects a non-null entity; false means it was never inserted or loaded.
        return entity.getId() != null;
    }

    /** Properties of entity PayUpiResultBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match readEntity's offsets. The last argument is the column name
         * queries use, for example ORDER_ID for a lookup by order id.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property orderIdProperty = new Property(1, String.class, "orderId", false, "ORDER_ID");
        public final static Property responseProperty = new Property(2, String.class, "response", false, "RESPONSE");
        public final static Property uipAppNameProperty = new Property(3, String.class, "uipAppName", false, "UIP_APP_NAME");
        public final static Property uipAppPageNameProperty = new Property(4, String.class, "uipAppPageName", false, "UIP_APP_PAGE_NAME");
    }

}
