/*
 * Stores headImg and nickName per vsId: insertRongUserInfo adds a row only when none exists for
 * that vsId, and queryRongUserInfo returns the first stored row or null.
 */
package com.belrivex.db.manager;

import android.content.Context;

import java.util.List;

public class RongUserInfoManager {
    private static final String TAG = MessageIdManager.class.getSimpleName();
    private DaoManager daoManager;

    public RongUserInfoManager(Context context) {
        daoManager = DaoManager.getInstance();
        daoManager.init(context);
    }

    /**
     * 添加用户信息
     */
    public void insertRongUserInfo(String vsId, String headImg, String nickName) {
        List<RongUserInfo> list = daoManager.getDaoSession().queryBuilder((RongUserInfo.class)).where(RongUserInfoDao.Properties.vsId.eq(vsId)).list();
        // An existing row is never changed, so a second call with a new headImg or nickName for
        // the same vsId has no effect.
        if (list.size() <= 0) {
            RongUserInfo rongUserInfo = new RongUserInfo();
            rongUserInfo.setVsId(vsId);
            rongUserInfo.setHeadImg(headImg);
            rongUserInfo.setNickName(nickName);
            daoManager.getDaoSession().insert(rongUserInfo);
        }
    }

    public RongUserInfo queryRongUserInfo(String vsId) {
        List<RongUserInfo> list = daoManager.getDaoSession().queryBuilder(RongUserInfo.class).where(RongUserInfoDao.Properties.vsId.eq
                (vsId))
                .list();
        // Callers must handle null, which means no row exists for this vsId.
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }
}
