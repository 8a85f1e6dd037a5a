/*
 * Records a set of uids in the shared database: saveRobotAB stores a uid once, hasRobotAB tells
 * whether it is stored, and deleteAll clears the table.
 */
package com.belrivex.db.manager;

import android.content.Context;

import java.util.List;

public class RobotABManager {
    private static final String TAG = MessageIdManager.class.getSimpleName();

    private DaoManager daoManager;

    public RobotABManager(Context context) {
        daoManager = DaoManager.getInstance();
        daoManager.init(context);
    }

    /**
     * 保存uid到数据库
     */
    public void saveRobotAB(String uid) {
        List<RobotABBean> list = daoManager.getDaoSession().queryBuilder((RobotABBean.class)).where(RobotABBeanDao.Properties.uidProperty.eq(uid)).list();
        // An existing row is rewritten with the same uid, so repeating the call changes no data
        // and adds no duplicate.
        if (list.size() > 0) {
            RobotABBean payUpiResultBean = list.get(0);
            payUpiResultBean.setUid(uid);
            daoManager.getDaoSession().update(payUpiResultBean);
        } else {
            RobotABBean payUpiResultBean = new RobotABBean();
            payUpiResultBean.setUid(uid);
            daoManager.getDaoSession().insert(payUpiResultBean);
        }
    }

    public boolean hasRobotAB(String uid) {
        List<RobotABBean> list = daoManager.getDaoSession().queryBuilder((RobotABBean.class)).where(RobotABBeanDao.Properties.uidProperty.eq(uid)).list();
        return list.size() > 0;
    }

    public void deleteAll() {
        // Loads every row first, then deletes the rows one at a time through the session.
        List<RobotABBean> allList = daoManager.getDaoSession().queryBuilder(RobotABBean.class).list();
        for (RobotABBean b : allList) {
            daoManager.getDaoSession().delete(b);
        }
    }
}
