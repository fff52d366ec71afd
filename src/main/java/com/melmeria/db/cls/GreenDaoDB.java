/*
 * Opens one greenDAO database by name through a given Context and keeps a master and a session for
 * both its writable and its readable connection. The helper chosen at construction decides how
 * upgrades behave. release closes both connections and drops the references, after which the
 * getters return null.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.DaoSession;

public class GreenDaoDB implements GreenDaoMovieOpCls {
    private static final String TAG = "GreenDaoDB";

    private DaoMaster mRDaoMaster;
    private DaoMaster mWDaoMaster;
    private DaoSession mRDaoSession;
    private DaoSession mWDaoSession;
    private String dbName;

    public GreenDaoDB(Context context, String dbName) {
        this(context, dbName, false);
    }

    @Override
    public void release() {
        if (mRDaoMaster != null) {
            mRDaoMaster.getDatabase().close();
        }

        if (mWDaoMaster != null) {
            mWDaoMaster.getDatabase().close();
        }

        mWDaoMaster = null;
        mRDaoMaster = null;
        mWDaoSession = null;
        mRDaoSession = null;
    }

    /**
     * @param context
     * @param dbName
     * @param needUpgrade 为true时使用DatabaseUpgradeHelper，升级时保留旧数据
     *                    If true, DatabaseUpgradeHelper is used to keep the old data on upgrade.
     */
    public GreenDaoDB(Context context, String dbName, boolean needUpgrade) {
        this.dbName = dbName;

        SQLiteOpenHelper devOpenHelper;

        if (needUpgrade) {
            //greendao升级测试
            //greendao Upgrade the test.
            devOpenHelper = new DatabaseUpgradeHelper(context, dbName);
        } else {
            // DevOpenHelper drops and recreates all tables when the schema version changes, so
            // existing rows are lost.
            devOpenHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }

        // Getting the writable database first creates or upgrades the file, so onCreate or
        // onUpgrade runs here.
        mWDaoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        mRDaoMaster = new DaoMaster(devOpenHelper.getReadableDatabase());
        mWDaoSession = mWDaoMaster.newSession();
        mRDaoSession = mRDaoMaster.newSession();
    }

    @Override
    public DaoMaster getRDaoMaster() {
        return mRDaoMaster;
    }

    @Override
    public DaoSession getRDaoSession() {
        return mRDaoSession;
    }

    @Override
    public DaoMaster getWDaoMaster() {
        return mWDaoMaster;
    }

    @Override
    public DaoSession getWDaoSession() {
        return mWDaoSession;
    }

    @Override
    public String toString() {
        return String.format("GreenDaoDB[%s]", dbName);
    }
}
