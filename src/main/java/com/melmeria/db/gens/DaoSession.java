/*
 * Gives each session its own copy of the TitleDataDao configuration, with an identity scope of the
 * requested type. Entities cached by one session are therefore not shared with another, and
 * clear() empties that cache.
 */
package com.melmeria.db.gens;

import com.melmeria.db.datas.TitleData;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig titleDataDaoConfig;

    private final TitleDataDao titleDataDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope private to this session and leaves the map held by
        // DaoMaster untouched.
        titleDataDaoConfig = daoConfigMap.get(TitleDataDao.class).clone();
        titleDataDaoConfig.initIdentityScope(type);

        titleDataDao = new TitleDataDao(titleDataDaoConfig, this);

        registerDao(TitleData.class, titleDataDao);
    }
    
    public void clear() {
        titleDataDaoConfig.clearIdentityScope();
    }

    public TitleDataDao getTitleDataDao() {
        return titleDataDao;
    }

}
