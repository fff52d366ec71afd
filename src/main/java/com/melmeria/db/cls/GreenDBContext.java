/*
 * Wraps a Context so that SQLite databases opened through it live under <dbRootPath>/databases
 * instead of the app's default database directory. The constructor prepares that directory,
 * getDatabasePath resolves and pre-creates each file there, and both openOrCreateDatabase
 * overrides open the resolved file. Whenever the directory or file cannot be made, the default
 * location is used.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 自定义上下文，把数据库文件放在自定义的根目录下
 * Custom context that places the database files under a custom root directory
 */
public class GreenDBContext extends ContextWrapper {
    private static final String TAG = GreenDBContext.class.getSimpleName();
    /**
     * This is null when no root was given, empty when the directory could not be created, and
     * otherwise the absolute path. Both the null and empty states mean the default location is
     * used.
     */
    private String dbRootPath;

    public GreenDBContext(Context base, String dbRootPath) {
        super(base);

        if (!TextUtils.isEmpty(dbRootPath)) {
            File dbRootFile = new File(dbRootPath, "databases");
            boolean isExists = dbRootFile.exists();

            if(!isExists) {
                isExists = dbRootFile.mkdirs();
            }

            if (isExists) {
                this.dbRootPath = dbRootFile.getAbsolutePath();
            } else {
                this.dbRootPath = "";
            }
        }
    }

    @Override
    public File getDatabasePath(String name) {
        if (TextUtils.isEmpty(dbRootPath)) {
            return super.getDatabasePath(name);
        } else {
            File dbFile;

            // Recreates the directory in case it was removed after construction.
            File file = new File(dbRootPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            dbFile = new File(dbRootPath, name);
            boolean isSucc = dbFile.exists();

            if (!isSucc) {
                try {
                    isSucc = dbFile.createNewFile();
                } catch (IOException ignored) {

                }
            }

            // Falls back to the default path when the file neither exists nor could be created.
            if (!isSucc) {
                dbFile = super.getDatabasePath(name);
            }

            return dbFile;
        }
    }

    /**
     * 在getDatabasePath返回的路径上打开或创建数据库
     * Opens or creates the database at the path returned by getDatabasePath
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode is ignored, and the file comes from getDatabasePath, so helpers that open through
        // this context use the custom root.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    /**
     * 在getDatabasePath返回的路径上打开或创建数据库，errorHandler不使用
     * Opens or creates the database at the path returned by getDatabasePath, errorHandler is not used
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    /**
     * After this call, getDatabasePath returns the default location.
     */
    public void release() {
        dbRootPath = null;
    }
}
