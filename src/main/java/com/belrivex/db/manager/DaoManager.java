/*
 * Holds one process-wide greenDAO schema and session over the database file named by DB_NAME, and
 * opens them lazily on first use. Callers pass a Context through init. getDaoSession then builds
 * the schema, opening a writable database through UpgradeHelper, and a session over it, and caches
 * both in static fields. closeConnection releases the helper and drops the cached session, so the
 * next getDaoSession reopens everything.
 */
package com.belrivex.db.manager;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

public class DaoManager {
    private static final String TAG = "a";
    private static final String DB_NAME = "greendaotest";

    private volatile static DaoManager instance = new DaoManager();

    private static DaoSchema.UpgradeHelper dbHelper;
    private static DaoSchema daoSchema;
    private static DaoSession daoSession;

    /**
     * Stored by init and read only when the schema is first built; a later init replaces it but
     * does not reopen a database that is already open.
     */
    private Context context;

    public static DaoManager getInstance(){
        return instance;
    }

    public void init(Context context){
        this.context=context;
    }

    public DaoSchema getDaoSchema(){
        if (daoSchema==null){
            DaoSchema.UpgradeHelper helper=new DaoSchema.UpgradeHelper(context, DB_NAME, null);
            dbHelper=helper;
            daoSchema=new DaoSchema(helper.getWritableDatabase());
        }
        return daoSchema;
    }

    public DaoSession getDaoSession(){
        if (daoSession==null){
            if (daoSchema==null){
                daoSchema=getDaoSchema();
            }
            daoSession=daoSchema.newSession();
        }
        return  daoSession;
    }

    /**
     * 开启查询的debug日志
     */
    public void enableDebugLog() {
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    /**
     * 关闭所有的操作，数据库开启后，使用完毕要关闭
     */
    public void closeConnection() {
        closeHelper();
        closeSession();
    }

    public void closeHelper() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
            daoSchema = null;
        }
    }

    public void closeSession() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
    }
}
