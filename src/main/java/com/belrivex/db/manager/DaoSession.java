/*
 * Binds one DAO per entity type to a single database connection, so callers can insert, update,
 * delete and query by entity class without naming the DAO. The constructor copies each DAO
 * configuration from the schema's map and gives each copy its own identity scope of the requested
 * type. It then builds the DAO on that copy and registers the DAO under its entity class. clear
 * empties those scopes, and the getters return the DAOs built here.
 */
package com.belrivex.db.manager;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 类生成:这是一个会话类，所有的DAO对象都可以作为一个组被使用。
 * 通过Session对象来访问所有的db操作对象dao
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageIdBeanConfig;
    private final DaoConfig payUpiResultBeanConfig;
    private final DaoConfig robotABBeanConfig;
    private final DaoConfig robotLinkBeanConfig;
    private final DaoConfig rongUserInfoConfig;

    private final MessageIDBeanDao messageIdBeanDao;
    private final PayUpiResultBeanDao payUpiResultBeanDao;
    private final RobotABBeanDao robotABBeanDao;
    private final RobotLinkBeanDao robotLinkBeanDao;
    private final RongUserInfoDao rongUserInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap){
        super(db);

        // The map must hold a config for every DAO class used here; otherwise get returns null and
        // clone throws NullPointerException. Cloning keeps this session's identity scope apart
        // from any other session made from the same schema.
        messageIdBeanConfig=daoConfigMap.get(MessageIDBeanDao.class).clone();
        messageIdBeanConfig.initIdentityScope(type);

        payUpiResultBeanConfig=daoConfigMap.get(PayUpiResultBeanDao.class).clone();
        payUpiResultBeanConfig.initIdentityScope(type);

        robotABBeanConfig=daoConfigMap.get(RobotABBeanDao.class).clone();
        robotABBeanConfig.initIdentityScope(type);

        robotLinkBeanConfig=daoConfigMap.get(RobotLinkBeanDao.class).clone();
        robotLinkBeanConfig.initIdentityScope(type);

        rongUserInfoConfig=daoConfigMap.get(RongUserInfoDao.class).clone();
        rongUserInfoConfig.initIdentityScope(type);

        messageIdBeanDao=new MessageIDBeanDao(messageIdBeanConfig,this);
        payUpiResultBeanDao=new PayUpiResultBeanDao(payUpiResultBeanConfig,this);
        robotABBeanDao=new RobotABBeanDao(robotABBeanConfig,this);
        robotLinkBeanDao=new RobotLinkBeanDao(robotLinkBeanConfig,this);
        rongUserInfoDao=new RongUserInfoDao(rongUserInfoConfig,this);

        // Registering by entity class is what lets the generic insert, update, delete and
        // queryBuilder calls on this session pick the right DAO.
        registerDao(MessageIDBean.class,messageIdBeanDao);
        registerDao(PayUpiResultBean.class,payUpiResultBeanDao);
        registerDao(RobotABBean.class,robotABBeanDao);
        registerDao(RobotLinkBean.class,robotLinkBeanDao);
        registerDao(RongUserInfo.class,rongUserInfoDao);

    }

    /** 清除所有DAO的一级缓存(identity scope). */
    public void clear() {
        // Only cached objects are dropped; rows in the database are untouched, and later loads
        // build fresh objects.
        messageIdBeanConfig.clearIdentityScope();
        payUpiResultBeanConfig.clearIdentityScope();
        robotABBeanConfig.clearIdentityScope();
        robotLinkBeanConfig.clearIdentityScope();
        rongUserInfoConfig.clearIdentityScope();
    }

    public MessageIDBeanDao getMessageIDBeanDao() {
        return messageIdBeanDao;
    }

    public PayUpiResultBeanDao getPayUpiResultBeanDao() {
        return payUpiResultBeanDao;
    }

    public RobotABBeanDao getRobotABBeanDao() {
        return robotABBeanDao;
    }

    public RobotLinkBeanDao getRobotLinkBeanDao() {
        return robotLinkBeanDao;
    }

    public RongUserInfoDao getRongUserInfoDao() {
        return rongUserInfoDao;
    }
}
