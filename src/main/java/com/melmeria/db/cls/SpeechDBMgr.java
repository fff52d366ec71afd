/*
 * Keeps a process-wide set of TITLE_DATA databases, one per DB_TYPE plus an extra one, and runs
 * inserts, counts, lists and deletes against them from DBQueryHelper requests. initDBs must run
 * before any other call, because operations index dbArr by the request's DB_TYPE ordinal. Queries
 * are built by genQueryBuilder, which applies LIKE conditions, then equality conditions, then
 * ordering and paging from the helper. Most operations catch their own exceptions and return 0,
 * null or an empty list, so failures show only in the printed stack trace.
 */
package com.melmeria.db.cls;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 数据库管理类，对数据库表查询进行统一管理
 * Database management class, unified management of database table queries
 */
public class SpeechDBMgr {
    private static final String TAG = "SpeechDBMgr";

    private static SpeechDBMgr ins;
    private GreenDaoMovieOpCls[] dbArr;
    private GreenDaoMovieOpCls extraDB;
    private GreenDBContext dbContext;

    private SpeechDBMgr() {

    }

    /**
     * Lazily creates the single instance with double-checked locking. release clears it, so the
     * next call returns a new, uninitialised manager.
     */
    public static SpeechDBMgr Ins() {
        if (ins == null) {
            synchronized (SpeechDBMgr.class) {
                if (ins == null) {
                    ins = new SpeechDBMgr();
                }
            }
        }

        return ins;
    }

    /**
     * Adds one condition per eqMap entry, each comparing that entry's column with its key. With
     * isConOr the conditions are ORed, otherwise ANDed, and the group is ANDed with anything
     * already on the builder. whereOr takes two leading conditions plus extras, so the first two
     * go to con0 and con1 and the rest to con2. For example, three entries give size 1 and
     * whereOr(con0, con1, [c]), while one entry falls back to where(con0).
     */
    private void appendEqConQueryBuilder(DBQueryHelper queryHelper, QueryBuilder<TitleData> qb) {
        ArrayMap<String, Property> map = queryHelper.getEqMap();
        int size;

        if (map == null) {
            size = 0;
        } else {
            size = map.size();
        }

        if (size == 0) {
            return;
        }

        WhereCondition con0 = null;
        WhereCondition con1 = null;
        WhereCondition[] con2 = null;
        Set<String> keys;

        if (queryHelper.isConOr()) {
            size -= 2;
            if (size > 0) {
                con2 = new WhereCondition[size];
            }

            int idx = 0;

            keys = map.keySet();
            for (String key : keys) {
                if (con0 == null) {
                    con0 = map.get(key).eq(key);
                } else if (con1 == null) {
                    con1 = map.get(key).eq(key);
                } else if (con2 != null){
                    con2[idx] = map.get(key).eq(key);
                    ++idx;
                }
            }

            if (con0 != null) {
                if (con1 != null) {
                    if (con2 != null) {
                        qb.whereOr(con0, con1, con2);
                    } else {
                        qb.whereOr(con0, con1);
                    }
                } else {
                    qb.where(con0);
                }
            }
        } else {
            // In AND mode only con0 is separate. For example, three entries give condSize 2 and
            // where(con0, [c1, c2]), and one entry gives condSize 0 and where(con0).
            int condSize = size - 1;
            String.format("appendEqConQueryBuilder freeNum=%d", condSize);
            if (condSize > 0) {
                con2 = new WhereCondition[condSize];
            }

            int idx = 0;
            keys = map.keySet();
            for (String key : keys) {
                String.format("appendEqConQueryBuilder propertyVal=%s", key);
                if (con0 == null) {
                    con0 = map.get(key).eq(key);
                } else {
                    if (con2 != null) {
                        con2[idx] = map.get(key).eq(key);
                    }
                    ++idx;
                }
            }

            if (con0 != null) {
                if (con2 != null) {
                    qb.where(con0, con2);
                } else {
                    qb.where(con0);
                }
            }
        }
    }

    /**
     * Same layout as appendEqConQueryBuilder but using LIKE. The key is passed as the pattern
     * unchanged, so any % or _ wildcards must already be in it.
     */
    private void appendLikeConQueryBuilder(DBQueryHelper queryHelper, QueryBuilder<TitleData> qb) {
        ArrayMap<String, Property> map = queryHelper.getLikeMap();
        int size;

        if (map == null) {
            size = 0;
        } else {
            size = map.size();
        }

        if (size == 0) {
            return;
        }

        WhereCondition con0 = null;
        WhereCondition con1 = null;
        WhereCondition[] con2 = null;
        Set<String> keys;

        if (queryHelper.isConOr()) {
            size -= 2;
            if (size > 0) {
                con2 = new WhereCondition[size];
            }

            int idx = 0;

            keys = map.keySet();
            for (String key : keys) {
                if (con0 == null) {
                    con0 = map.get(key).like(key);
                } else if (con1 == null) {
                    con1 = map.get(key).like(key);
                } else if (con2 != null){
                    con2[idx] = map.get(key).like(key);
                    ++idx;
                }
            }

            if (con0 != null) {
                if (con1 != null) {
                    if (con2 != null) {
                        qb.whereOr(con0, con1, con2);
                    } else {
                        qb.whereOr(con0, con1);
                    }
                } else {
                    qb.where(con0);
                }
            }
        } else {
            --size;
            if (size > 0) {
                con2 = new WhereCondition[size];
            }

            int idx = 0;
            keys = map.keySet();
            for (String key : keys) {
                if (con0 == null) {
                    con0 = map.get(key).like(key);
                } else {
                    if (con2 != null) {
                        con2[idx] = map.get(key).like(key);
                    }

                    ++idx;
                }
            }

            if (con0 != null) {
                if (con2 != null) {
                    qb.where(con0, con2);
                } else {
                    qb.where(con0);
                }
            }
        }
    }

    /**
     * Adds no ORDER BY when orderProperty is null, which leaves row order to SQLite.
     */
    private void appendOrderQueryBuilder(DBQueryHelper queryHelper, QueryBuilder<TitleData> qb) {
        Property orderProperty = queryHelper.getOrderProperty();
        if (orderProperty != null) {
            if (queryHelper.isDesc()) {
                qb.orderDesc(orderProperty);
            } else {
                qb.orderAsc(orderProperty);
            }
        }
    }

    /**
     * Returns null when the helper has no dbType, and callers then throw inside their own try and
     * return 0 or null. The builder comes from the write session, which is also the session whose
     * cache clearTitleDataCache detaches.
     */
    private QueryBuilder<TitleData> genQueryBuilder(DBQueryHelper queryHelper) {
        DB_TYPE dbType = queryHelper.getDbType();
        if (dbType == null) {
            return null;
        }

        int ordinal = dbType.ordinal();
        if (ordinal >= DB_TYPE.values().length) {
            return null;
        }

        QueryBuilder<TitleData> qb = dbArr[queryHelper.getDbType().ordinal()].getWDaoSession().getTitleDataDao().queryBuilder();

        appendLikeConQueryBuilder(queryHelper, qb);
        appendEqConQueryBuilder(queryHelper, qb);
        appendOrderQueryBuilder(queryHelper, qb);
        appendLimitAndOffst(queryHelper, qb);

        return qb;
    }

    /**
     * A positive offset wins. Otherwise a positive limit and pageIndex give an offset of
     * limit*pageIndex; for example, limit 10 and pageIndex 2 skip 20 rows. Zero or negative values
     * add nothing.
     */
    public void appendLimitAndOffst(DBQueryHelper queryHelper, QueryBuilder<TitleData> qb) {
        int limit = queryHelper.getLimit();
        int offst = queryHelper.getOffset();
        int pageIndex = queryHelper.getPageIndex();

        if (limit > 0) {
            qb.limit(limit);
        }

        if (offst > 0) {
            qb.offset(offst);
        } else if (limit > 0 && pageIndex > 0) {
            qb.offset(limit * pageIndex);
        }
    }

    /**
     * detachAll empties the DAO's identity scope for the write session, so entities read earlier
     * are not returned from the cache after rows change.
     */
    public void clearTitleDataCache(DBQueryHelper queryHelper) {
        try {
            dbArr[queryHelper.getDbType().ordinal()].getWDaoSession().getTitleDataDao().detachAll();
        } catch (Exception ex) {
            ex.printStackTrace();
            String.format("clearTitleDataCache err:%s", ex.getMessage());
        }
    }

    /**
     * With no conditions the whole table is deleted. Otherwise emptyList deletes only the rows the
     * helper's query returns, which includes its limit, offset and order. The cache is cleared
     * afterwards in either case.
     */
    public void clearTitleDatas(DBQueryHelper queryHelper) {
        try {
            if (queryHelper.noCon()) {
                dbArr[queryHelper.getDbType().ordinal()].getWDaoSession().getTitleDataDao().deleteAll();
            } else {
                emptyList(queryHelper);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String.format("clearTitleDatas err:%s", ex.getMessage());
        }

        clearTitleDataCache(queryHelper);
    }

    public int countTitleData(DBQueryHelper queryHelper) {
        long count = 0;

        try {
            count = genQueryBuilder(queryHelper).count();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The long count is narrowed to int, and 0 also stands for any failure.
        return (int)count;
    }

    public void emptyList(DBQueryHelper queryHelper) {
        try {
            // Loads the matching entities first, then deletes them in one transaction.
            dbArr[queryHelper.getDbType().ordinal()].getWDaoSession().getTitleDataDao().deleteInTx(queryTitleDataList(queryHelper));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 为每个DB_TYPE创建一个数据库，另外创建extra.db
     * Creates one database per DB_TYPE, plus extra.db
     */
    public void initDBs(Context context, String dbRootPath) {
        // Returns early once initialised, so a later call with another root path has no effect
        // until release.
        if (dbArr != null && extraDB != null && dbContext != null) {
            return;
        }

        dbContext = new GreenDBContext(context, dbRootPath);

        DB_TYPE[] dbArray = DB_TYPE.values();
        int len = dbArray.length;
        dbArr = new GreenDaoMovieOpCls[len];
        DB_TYPE dbType;

        for (int i = 0; i < len; i++) {
            dbType = dbArray[i];
            // Each database file takes the enum constant's name, such as SEARCH_DB, and sits at
            // the index of its ordinal, which is how the other methods find it.
            dbArr[i] = new GreenDaoDB(dbContext, dbType.name());
        }

        extraDB = new GreenDaoDB(dbContext, "extra.db");
    }

    public void insertTitleData(DBQueryHelper queryHelper) {
        DB_TYPE dbType = queryHelper.getDbType();
        // The cast happens outside the try, so data that is not a TitleData throws to the caller.
        // Insert failures such as a constraint violation are only printed.
        TitleData newTitle = (TitleData) queryHelper.getData();

        try {
            dbArr[dbType.ordinal()].getWDaoSession().getTitleDataDao().insert(newTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
            String.format("insertTitleData err:%s, %s", ex.getMessage(), newTitle.toString());
        }
    }

    @SuppressWarnings("unchecked")
    public void insertTitleDatas(DBQueryHelper queryHelper) {
        List<TitleData> newVal = (List<TitleData>) queryHelper.getData();
        // The DAO is looked up before the try, so a missing dbType or an uninitialised manager
        // throws to the caller.
        AbstractDao<TitleData, ?> dao = dbArr[queryHelper.getDbType().ordinal()].getWDaoSession().getTitleDataDao();

        try {
            // Inserts the whole list in one transaction. If that fails, nothing from it is kept,
            // so the catch retries row by row and keeps every row that inserts on its own.
            dao.insertInTx(newVal);
        } catch (Exception ex) {
            ex.printStackTrace();
            String.format("insertTitleDatas err:%s", ex.getMessage());
            if (newVal != null) {
                for (TitleData info : newVal) {
                    try {
                        dao.insert(info);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                        String.format("insertTitleData err:%s, %s", ex2.getMessage(), info.toString());
                    }
                }
            }
        }
    }

    /**
     * Returns the distinct non-empty TextType values of rows whose Timestamp equals timestamp. On
     * error the list holds whatever was read so far, and the result is never null.
     */
    public List<String> queryTextTypeList(SpeechDBMgr.DB_TYPE dbType, String timestamp) {
        List<String> result = new ArrayList<>();

        try {
            Database database = dbArr[dbType.ordinal()].getWDaoSession().getDatabase();
            String sql = "SELECT DISTINCT " + TitleDataDao.Properties.TextType.columnName +
                    " FROM TITLE_DATA" +
                    " WHERE " + TitleDataDao.Properties.Timestamp.columnName + "=?";
            try (Cursor cursor = database.rawQuery(sql, new String[] {timestamp})) {
                if (cursor.moveToFirst()) {
                    do {
                        String textType = cursor.getString(0);
                        if (!TextUtils.isEmpty(textType)) {
                            result.add(textType);
                        }
                    }while(cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String.format("queryTextTypeList err:%s", ex.getMessage());
        }

        return result;
    }

    /**
     * Returns the first row of the query, or null when there is none, because get(0) on an empty
     * or null list throws and the catch returns null.
     */
    public TitleData queryTitleData(DBQueryHelper queryHelper) {
        try {
            List<TitleData> infoList = queryTitleDataList(queryHelper);
            return infoList.get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public List<TitleData> queryTitleDataList(DBQueryHelper queryHelper) {
        try {
            return genQueryBuilder(queryHelper).list();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Closes every per-type database, forgets the root path and clears the singleton. initDBs must
     * then be called again on a new instance before further use.
     */
    public void release() {
        if (dbArr != null) {
            for (GreenDaoMovieOpCls opCls : dbArr) {
                if (opCls == null) continue;
                opCls.release();
            }

            dbArr = null;
        }

        if (dbContext != null) {
            dbContext.release();
            dbContext = null;
        }

        if (extraDB != null) {
            extraDB.release();
            extraDB = null;
        }

        ins = null;
    }

    /**
     * 数据库类型，名字用作数据库名
     * Database type, the name is used as the database name
     */
    public enum DB_TYPE {
        /**
         * Adding a constant adds a database file and a dbArr slot at the next initDBs, and
         * renaming one changes which file is opened.
         */
        SEARCH_DB,
        RESULT_DB
    }
}
