/*
 * Describes the database schema: which entity tables exist, at which version, and how to create,
 * drop and open them. The opening helpers pass SCHEMA_VERSION to the platform open helper. That
 * helper calls onCreate for a new file and onUpgrade when the stored version differs.
 * UpgradeHelper answers an upgrade by dropping every table and recreating it, so stored rows are
 * lost. A DaoSchema wraps an open database and hands out DaoSession objects built from its per-DAO
 * configuration map.
 */
package com.belrivex.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSchema extends AbstractDaoMaster {
    /**
     * Raising this value makes UpgradeHelper drop and recreate all five tables the next time an
     * existing database is opened.
     */
    public static final int SCHEMA_VERSION = 5;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // onCreate passes false here, so CREATE TABLE fails if a table already exists rather than
        // silently keeping it.
        MessageIDBeanDao.createTable(db, ifNotExists);
        PayUpiResultBeanDao.createTable(db, ifNotExists);
        RobotABBeanDao.createTable(db, ifNotExists);
        RobotLinkBeanDao.createTable(db, ifNotExists);
        RongUserInfoDao.createTable(db, ifNotExists);

    }

    /**
     * Drops underlying database table using DAOs.
     *
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        MessageIDBeanDao.dropTable(db, ifExists);
        PayUpiResultBeanDao.dropTable(db, ifExists);
        RobotABBeanDao.dropTable(db, ifExists);
        RobotLinkBeanDao.dropTable(db, ifExists);
        RongUserInfoDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade!
     * Convenience method using a {@link UpgradeHelper}
     */
    public static DaoSession createDaoSession(Context context, String name) {
        // getWritableDb is what triggers onCreate or onUpgrade, and it does so before the session
        // is returned.
        CreateHelper helper = new DaoSchema.UpgradeHelper(context, name);
        Database db = helper.getWritableDb();
        return new DaoSchema(db).newSession();
    }

    public DaoSchema(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoSchema(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO must be registered here, because DaoSession looks up each config in this map
        // by DAO class.
        registerDaoClass(MessageIDBeanDao.class);
        registerDaoClass(PayUpiResultBeanDao.class);
        registerDaoClass(RobotABBeanDao.class);
        registerDaoClass(RobotLinkBeanDao.class);
        registerDaoClass(RongUserInfoDao.class);

    }

    @Override
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so repeated loads of the same key within one
        // session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class CreateHelper extends DatabaseOpenHelper {
        public CreateHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public CreateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! */
    public static class UpgradeHelper extends CreateHelper {
        public UpgradeHelper(Context context, String name) {
            super(context, name);
        }

        public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Recreating right after the drop leaves an empty copy of every table at the new
            // version.
            onCreate(db);
        }
    }

}
