/*
 * Keeps a counter per uid in ROBOT_LINK_BEAN: each insertRobotLinkBean call raises the count for
 * its uid, queryRobotLinkBeanNum reads it, and deleteAll empties the table.
 */
package com.belrivex.db.manager;

import android.content.Context;

import java.util.List;

public class RobotLinkManager {
    private static final String TAG = MessageIdManager.class.getSimpleName();
    private DaoManager daoManager;

    public RobotLinkManager(Context context) {
        daoManager = DaoManager.getInstance();
        daoManager.init(context);
    }

    /**
     * 保存信息到数据库
     */
    public void insertRobotLinkBean(String uid) {
        List<RobotLinkBean> list = daoManager.getDaoSession().queryBuilder((RobotLinkBean.class)).where(RobotLinkBeanDao.Properties.uid.eq(uid)).list();
        // The first call for a uid inserts num 1, and each later call adds 1 to the first matching
        // row; three calls for the same uid give 3.
        if (list.size() > 0) {
            RobotLinkBean robotLinkBean = list.get(0);
            robotLinkBean.setNum(robotLinkBean.getNum() + 1);
            robotLinkBean.setUid(uid);
            daoManager.getDaoSession().update(robotLinkBean);
        } else {
            RobotLinkBean robotLinkBean = new RobotLinkBean();
            robotLinkBean.setNum(1);
            robotLinkBean.setUid(uid);
            daoManager.getDaoSession().insert(robotLinkBean);
        }
    }

    public void deleteAll() {
        // Each row is loaded and then deleted individually, which also clears any rows sharing a
        // uid.
        List<RobotLinkBean> allList = daoManager.getDaoSession().queryBuilder((RobotLinkBean.class)).list();
        for (RobotLinkBean b : allList) {
            daoManager.getDaoSession().delete(b);
        }
    }

    public int queryRobotLinkBeanNum(String uid) {
        List<RobotLinkBean> list = daoManager.getDaoSession().queryBuilder((RobotLinkBean.class)).where(RobotLinkBeanDao.Properties.uid.eq(uid)).list();
        // A uid never counted returns 0, the same result as after deleteAll.
        if (list.size() > 0) {
            return list.get(0).getNum();
        } else {
            return 0;
        }
    }
}
