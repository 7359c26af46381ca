/*
 * Builds one PermissionDao for each session from a copy of the master's configuration and
 * registers it for the Permission entity.
 */
package com.oeasy.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds the DAOs of the schema (greenDAO 2 style).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig permissionDaoConfig;

    private final PermissionDao permissionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the map that every session of the
        // same DaoMaster shares. get would return null, and clone would throw, if PermissionDao
        // had not been registered.
        permissionDaoConfig = daoConfigMap.get(PermissionDao.class).clone();
        permissionDaoConfig.initIdentityScope(type);

        permissionDao = new PermissionDao(permissionDaoConfig, this);

        registerDao(Permission.class, permissionDao);
    }

    public PermissionDao getPermissionDao() {
        return permissionDao;
    }
}
