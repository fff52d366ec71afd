package com.melmeria.db.gens;

import com.melmeria.db.datas.TitleData;

import java.util.Map;

import org.greenrobot.greendao.c_2;

import x2.d_2;

import y2.a_2;

/**
 * Per-session holder for the TitleData DAO.
 */
public class DaoSession extends c_2 {

    private final a_2 titleDataDaoConfig;

    private final TitleDataDao titleDataDao;

    public DaoSession(org.greenrobot.greendao.database.a_2 db, d_2 type,
                      Map<Class<? extends org.greenrobot.greendao.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // The shared config from DaoMaster is cloned, so each session gets its own identity scope.
        titleDataDaoConfig = daoConfigMap.get(TitleDataDao.class).clone();
        // Applies the requested scope type to this session's copy only.
        titleDataDaoConfig.e(type);

        titleDataDao = new TitleDataDao(titleDataDaoConfig, this);

        // Registering by entity class lets the session's generic entity methods route TitleData to
        // this DAO.
        registerDao(TitleData.class, titleDataDao);
    }
    
    public void clear() {
        // Clears only this session's cached entities; database rows are untouched.
        titleDataDaoConfig.b();
    }

    public TitleDataDao getTitleDataDao() {
        return titleDataDao;
    }

}
