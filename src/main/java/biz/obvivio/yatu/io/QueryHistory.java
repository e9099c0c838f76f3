/*
 * Pages through, inserts and deletes History rows in the "yatu-db" greenDAO database through one
 * shared instance. session(Context) opens the database and sets historyDao, so it must be called
 * before page, insert or deleteById. It returns this so the calls can be chained.
 */
package biz.obvivio.yatu.io;

import android.content.Context;

import biz.obvivio.yatu.entity.DaoMaster;
import biz.obvivio.yatu.entity.DaoSession;
import biz.obvivio.yatu.entity.History;
import biz.obvivio.yatu.entity.HistoryDao;

import java.util.List;

import org.greenrobot.greendao.database.Database;

public class QueryHistory {

    // 单例
    private static QueryHistory instance;

    // 分页大小
    private int pageSize = 20;

    // DAO
    private HistoryDao historyDao;

    // 隐藏构造方法
    private QueryHistory() {}

    // 对外静态方法获取单例
    public static QueryHistory getInstance () {
        if (instance == null) {
            instance = new QueryHistory();
        }
        return instance;
    }

    // 创建会话
    public QueryHistory session (Context mContext) {

        // Each session call opens a new helper and session and replaces historyDao.
        DaoMaster.DevOpenHelper sqLiteOpener = new DaoMaster.DevOpenHelper(mContext, "yatu-db");

        Database database = sqLiteOpener.getWritableDb();

        DaoSession daoSession = new DaoMaster(database).newSession();

        historyDao = daoSession.getHistoryDao();

        return this;
    }

    // 分页查询
    public List<History> page (int page) {

        // Pages start at 1. Page 1 gives offset 0, and page 3 gives (3-1)*20 = 40, which returns
        // rows 41 to 60 with the newest Date first.
        int offset = (page-1) * pageSize;

        List<History> historyList = historyDao.queryBuilder()
                .orderDesc(HistoryDao.Properties.Date)
                .limit(pageSize)
                .offset(offset)
                .build()
                .list();

        return historyList;
    }

    // 按 ID 删除
    public void deleteById (Long id) {
        historyDao.deleteByKey(id);
    }

    // 插入
    public Long insert (History history) {
        historyDao.insert(history);
        // On insert greenDAO writes the generated key back into the entity, so the id read here is
        // the new row's key.
        return history.getId();
    }

}
