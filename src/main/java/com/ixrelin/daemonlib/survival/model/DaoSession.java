/*
 * Holds the greenDAO session for the survival record table. The constructor builds the single
 * SurvivalRecordModelDao from a copied config and registers it for SurvivalRecordModel, and clear
 * empties that DAO's identity scope.
 */
package com.ixrelin.daemonlib.survival.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig survivalRecordModelDaoConfig;

    private final SurvivalRecordModelDao survivalRecordModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up below private to this session instead of shared
        // through the config map.
        survivalRecordModelDaoConfig = daoConfigMap.get(SurvivalRecordModelDao.class).clone();
        survivalRecordModelDaoConfig.initIdentityScope(type);

        survivalRecordModelDao = new SurvivalRecordModelDao(survivalRecordModelDaoConfig, this);

        registerDao(SurvivalRecordModel.class, survivalRecordModelDao);
    }

    public void clear() {
        survivalRecordModelDaoConfig.clearIdentityScope();
    }

    public SurvivalRecordModelDao getSurvivalRecordModelDao() {
        return survivalRecordModelDao;
    }

}
