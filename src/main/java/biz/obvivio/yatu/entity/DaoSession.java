package biz.obvivio.yatu.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Gives one session its own HistoryDao, built on a per-session copy of the master's config and
 * registered for the History type so generic session calls reach it.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historyDaoConfig;

    private final HistoryDao historyDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart; without it, all sessions would share
        // one cache of loaded entities.
        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        // The scope type decides whether loads by the same key return one cached History object.
        historyDaoConfig.initIdentityScope(type);

        historyDao = new HistoryDao(historyDaoConfig, this);

        registerDao(History.class, historyDao);
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }
}
