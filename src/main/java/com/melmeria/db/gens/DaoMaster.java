/*
 * Sets up the greenDAO schema for TITLE_DATA. The constructor registers TitleDataDao's
 * configuration, and newSession passes that configuration to a DaoSession. The nested helpers
 * create the table on first open, and DevOpenHelper drops and recreates it when the stored schema
 * version is older. newDevSession chains these steps: it opens a writable database, wraps it in a
 * master and returns a session.
 */
package com.melmeria.db.gens;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 50): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and the master; when it is raised, DevOpenHelper's onUpgrade
     * runs on existing databases and erases every TITLE_DATA row.
     */
    public static final int SCHEMA_VERSION = 50;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        TitleDataDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        TitleDataDao.dropTable(db, ifExists);
    }
    
    public static DaoSession newDevSession(Context context, String name) {
        // Each call builds a new helper and master, so callers that want one shared session must
        // keep the returned one.
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
      DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration stores a DaoConfig for TitleDataDao in daoConfigMap, which each session
        // created below clones.
        registerDaoClass(TitleDataDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The no-argument session uses IdentityScopeType.Session as its identity scope type.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Both callers, a brand-new database and the upgrade path right after dropping, start
            // without the table, so ifNotExists is false.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            new StringBuilder().append("Upgrading schema from version ").append(oldVersion).append(" to ")
                .append(newVersion).append(" by dropping all tables");
            // Dropping and then recreating discards all stored rows instead of migrating them.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
