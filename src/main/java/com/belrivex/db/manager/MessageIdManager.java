/*
 * Keeps, for each sender ID, a row with two flags: whether a message from that sender was
 * received, and whether it was replied to. The mark methods look up the row by sendUserRongID.
 * They set one flag on the first match and update it, or insert a new row with that flag set. The
 * has methods read the flag back. Every call goes through the shared DaoManager session.
 */
package com.belrivex.db.manager;

import android.content.Context;

import java.util.List;

public class MessageIdManager {
    private static final String TAG = "d";

    private DaoManager daoManager;

    public MessageIdManager(Context context) {
        daoManager = DaoManager.getInstance();
        daoManager.init(context);
    }

    /**
     * 保存信息到数据库
     */
    public void markReceived(String sendUserRongID) {
        // Only the first matching row is changed, and hadReply keeps its stored value; for
        // example, markReceived then markReplied on the same ID leave one row with both flags
        // true.
        List<MessageIDBean> list = daoManager.getDaoSession().queryBuilder((MessageIDBean.class)).where(MessageIDBeanDao.Properties.sendUserRongIDProperty.eq(sendUserRongID)).list();
        if (list.size() > 0) {
            MessageIDBean messageIDBean = list.get(0);
            messageIDBean.setSendUserRongID(sendUserRongID);
            messageIDBean.hadReceive = true;
            daoManager.getDaoSession().update(messageIDBean);
        } else {
            MessageIDBean messageIDBean = new MessageIDBean();
            messageIDBean.setSendUserRongID(sendUserRongID);
            messageIDBean.hadReceive = true;
            daoManager.getDaoSession().insert(messageIDBean);
        }
    }

    /**
     * 保存信息到数据库
     */
    public void markReplied(String sendUserRongID) {
        List<MessageIDBean> list = daoManager.getDaoSession().queryBuilder((MessageIDBean.class)).where(MessageIDBeanDao.Properties.sendUserRongIDProperty.eq(sendUserRongID)).list();
        if (list.size() > 0) {
            MessageIDBean messageIDBean = list.get(0);
            messageIDBean.setSendUserRongID(sendUserRongID);
            messageIDBean.hadReply = true;
            daoManager.getDaoSession().update(messageIDBean);
        } else {
            MessageIDBean messageIDBean = new MessageIDBean();
            messageIDBean.setSendUserRongID(sendUserRongID);
            messageIDBean.hadReply = true;
            daoManager.getDaoSession().insert(messageIDBean);
        }
    }

    public boolean hasReceived(String sendUserRongID) {
        List<MessageIDBean> list = daoManager.getDaoSession().queryBuilder((MessageIDBean.class)).where(MessageIDBeanDao.Properties.sendUserRongIDProperty.eq(sendUserRongID)).list();
        // With no row for the ID the answer is false; with several rows, only the first is read.
        if (list.size() > 0) {
            return list.get(0).hadReceive;
        } else {
            return false;
        }
    }

    public boolean hasReplied(String sendUserRongID) {
        List<MessageIDBean> list = daoManager.getDaoSession().queryBuilder((MessageIDBean.class)).where(MessageIDBeanDao.Properties.sendUserRongIDProperty.eq(sendUserRongID)).list();
        if (list.size() > 0) {
            return list.get(0).hadReply;
        } else {
            return false;
        }
    }
}
