/*
 * Migrates the TITLE_DATA table whenever greenDAO reports a schema version change, whatever the
 * old and new numbers are. Each listed table is renamed to a _old copy and the new schema is
 * created. The fixed column list is then copied back, with placeholders for columns the old table
 * lacks, and the copies are dropped in the finally block. Any failure drops every table and
 * recreates the empty schema instead.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.TitleDataDao;

import androidx.collection.ArrayMap;
import java.util.Map;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库版本升级处理，按表备份并还原数据。
 * Database upgrade handling, backing up and restoring the data table by table.
 */
public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {
    private static final String TAG = DatabaseUpgradeHelper.class.getSimpleName();

    /**
     * @param context Context
     * @param name    数据库名字
     *                Database name
     */
    public DatabaseUpgradeHelper(Context context, String name) {
        this(context, name, null);
    }

    /**
     * @param context Context
     * @param name    数据库名字
     *                Database name
     * @param factory Cursor factory, may be null
     */
    public DatabaseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // One builder is reused for every statement. setLength(0) clears it before each one, after
        // the column list has already been saved as a string.
        StringBuilder strBuilder = new StringBuilder();
        // Every name here needs a matching colMap entry and a createTable call below. Without the
        // entry, cols is null, the split throws, and the catch rebuilds the empty database.
        String[] tables = new String[] {
                "TITLE_DATA"
        };

        String tableName;

        try {
            //根据升级前的数据库表的字段来备份数据库
            //Back up database according to the fields of the database table before upgrade; every
            //NOT NULL column of the new table must be among them, or the restore fails.
            Map<String, String> colMap = new ArrayMap<>();
            // Columns not in this list are not copied, so they hold NULL or their declared default
            // in the new table.
            strBuilder.append(TitleDataDao.Properties.Id.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.ChsText.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.SrcText.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.Letter.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.PinYin.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.PinYinNoSpace.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.TextType.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.Pid.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.Cid.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.PinYinNum.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.Mid.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.Secore.columnName);
            strBuilder.append(",");
            strBuilder.append(TitleDataDao.Properties.IsCategory.columnName);
            colMap.put("TITLE_DATA", strBuilder.toString());
            for(int i = 0; i < tables.length; ++i) {
                tableName = tables[i];
                strBuilder.setLength(0);
                // Drops a _old table left by an earlier interrupted upgrade, because RENAME fails
                // if the target name is already taken.
                strBuilder.append("DROP TABLE IF EXISTS ");
                strBuilder.append(tableName);
                strBuilder.append("_old");
                strBuilder.append(";");
                String sqlDrop = strBuilder.toString();
                db.execSQL(sqlDrop);
                String.format("sql=%s", sqlDrop);
                strBuilder.setLength(0);
                strBuilder.append("ALTER TABLE ");
                strBuilder.append(tableName);
                strBuilder.append(" RENAME TO ");
                strBuilder.append(tableName);
                strBuilder.append("_old");
                strBuilder.append(";");
                db.execSQL(strBuilder.toString());
            }

            // The argument true adds IF NOT EXISTS. The old table has already been renamed away,
            // so the table is created fresh with the new columns.
            TitleDataDao.createTable(db, true);

            //还原数据
            //restore the data
            for(int i = 0; i < tables.length; ++i) {
                tableName = tables[i];
                String cols = colMap.get(tableName);
                // A column that the old table lacks takes the empty value of its new type.
                Map<String, String> oldTypes = columnTypes(db, tableName + "_old");
                Map<String, String> newTypes = columnTypes(db, tableName);
                StringBuilder selectCols = new StringBuilder();
                // Builds the SELECT list in the same order as cols so each value lands in its own
                // column. For example, if the old table lacks the IsCategory column and its new
                // type is INTEGER, 0 is selected in its place, while a TEXT column gets ''.
                for (String col : cols.split(",")) {
                    selectCols.append(selectCols.length() == 0 ? "" : ",");
                    // The declared type is compared exactly with "TEXT", so any other type yields
                    // 0.
                    selectCols.append(oldTypes.containsKey(col) ? col : "TEXT".equals(newTypes.get(col)) ? "''" : "0");
                }
                strBuilder.setLength(0);
                strBuilder.append("INSERT INTO ");
                strBuilder.append(tableName);
                strBuilder.append(" (");
                strBuilder.append(cols);
                strBuilder.append(")");
                strBuilder.append(" SELECT ");
                strBuilder.append(selectCols);
                strBuilder.append(" FROM ");
                strBuilder.append(tableName);
                strBuilder.append("_old");
                strBuilder.append(";");
                db.execSQL(strBuilder.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //迁移失败时重建数据库，旧数据会丢失
            //If the migration fails, the database is rebuilt and the old data is lost.
            DaoMaster.dropAllTables(db, true);
            // onCreate creates all tables again, so the app continues with the new schema but no
            // rows.
            onCreate(db);
        } finally {
            // Runs on both success and failure so the _old copies do not remain. The first drop
            // that throws stops the loop for the remaining tables.
            for(int i = 0; i < tables.length; ++i) {
                try {
                    tableName = tables[i];
                    strBuilder.setLength(0);
                    strBuilder.append("DROP TABLE IF EXISTS ");
                    strBuilder.append(tableName);
                    strBuilder.append("_old");
                    strBuilder.append(";");
                    db.execSQL(strBuilder.toString());
                } catch (Exception ex) {
                    break;
                }
            }
        }

    }

    private static Map<String, String> columnTypes(Database db, String tableName) {
        Map<String, String> types = new ArrayMap<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
            while (cursor.moveToNext()) {
                types.put(cursor.getString(1), cursor.getString(2));
            }
        }
        return types;
    }
}
