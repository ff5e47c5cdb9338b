/*
 * Gives one unit of work its own DAO instances. Each DAO's config is cloned from the master's map
 * and given an identity scope of the requested type, so entity caches are not shared between
 * sessions. Registering each entity class with its DAO lets the generic AbstractDaoSession
 * methods, such as insert or load by entity class, find the right DAO.
 */
package com.pridanor.together.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig msgDaoConfig;
    private final DaoConfig sysMsgDaoConfig;
    private final DaoConfig footDaoConfig;
    private final DaoConfig dateListDaoConfig;
    private final DaoConfig powerDaoConfig;
    private final DaoConfig communicationDaoConfig;

    private final MsgDao msgDao;
    private final SysMsgDao sysMsgDao;
    private final FootDao footDao;
    private final DateListDao dateListDao;
    private final PowerDao powerDao;
    private final CommunicationDao communicationDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, and initIdentityScope on the copy gives
        // this session its own cache. get returns null, so this line throws, for a DAO class that
        // DaoMaster did not register.
        msgDaoConfig = daoConfigMap.get(MsgDao.class).clone();
        msgDaoConfig.initIdentityScope(type);

        sysMsgDaoConfig = daoConfigMap.get(SysMsgDao.class).clone();
        sysMsgDaoConfig.initIdentityScope(type);

        footDaoConfig = daoConfigMap.get(FootDao.class).clone();
        footDaoConfig.initIdentityScope(type);

        dateListDaoConfig = daoConfigMap.get(DateListDao.class).clone();
        dateListDaoConfig.initIdentityScope(type);

        powerDaoConfig = daoConfigMap.get(PowerDao.class).clone();
        powerDaoConfig.initIdentityScope(type);

        communicationDaoConfig = daoConfigMap.get(CommunicationDao.class).clone();
        communicationDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, and each one is given this session.
        msgDao = new MsgDao(msgDaoConfig, this);
        sysMsgDao = new SysMsgDao(sysMsgDaoConfig, this);
        footDao = new FootDao(footDaoConfig, this);
        dateListDao = new DateListDao(dateListDaoConfig, this);
        powerDao = new PowerDao(powerDaoConfig, this);
        communicationDao = new CommunicationDao(communicationDaoConfig, this);

        // Adding an entity takes all three steps together: its config, its DAO and this
        // registration.
        registerDao(Msg.class, msgDao);
        registerDao(SysMsg.class, sysMsgDao);
        registerDao(Foot.class, footDao);
        registerDao(DateList.class, dateListDao);
        registerDao(Power.class, powerDao);
        registerDao(Communication.class, communicationDao);
    }

    public SysMsgDao getSysMsgDao() {
        return sysMsgDao;
    }

    public FootDao getFootDao() {
        return footDao;
    }

    public DateListDao getDateListDao() {
        return dateListDao;
    }

    public CommunicationDao getCommunicationDao() {
        return communicationDao;
    }

}
