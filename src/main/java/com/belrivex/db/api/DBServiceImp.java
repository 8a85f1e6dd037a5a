/*
 * Exposes the four local tables behind the DBService interface, with each call going straight to
 * one manager. The only state is the four manager references. init sets all four together and
 * nothing reassigns them, so init must run before any other method; otherwise the call
 * dereferences a null field. queryUserInfo is the only method that does more than forward: it
 * turns a stored RongUserInfo into the service-level UserInfo.
 */
package com.belrivex.db.api;

import android.content.Context;

import com.belrivex.db.manager.PayUpiResultManager;
import com.belrivex.db.manager.RobotABManager;
import com.belrivex.db.manager.RobotLinkManager;
import com.belrivex.db.manager.RongUserInfoManager;
import com.belrivex.db.manager.RongUserInfo;
import com.belrivex.service.db.DBService;
import com.belrivex.service.db.UserInfo;

import java.util.List;

/**
 * Implements DBService by forwarding to the greenDAO managers. init must run first: it builds the
 * managers, which all share DaoManager's one database.
 */
public class DBServiceImp implements DBService {

    /**
     * Transient keeps these out of Java serialization, so after deserializing they are null until
     * init runs again.
     */
    private transient RobotLinkManager robotLinkManager;
    private transient RobotABManager robotABManager;
    private transient PayUpiResultManager payUpiResultManager;
    private transient RongUserInfoManager rongUserInfoManager;

    @Override
    public void init(Context context) {
        // The application context keeps the managers from holding an Activity; the plain context
        // is the fallback when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        robotLinkManager = new RobotLinkManager(appContext);
        robotABManager = new RobotABManager(appContext);
        payUpiResultManager = new PayUpiResultManager(appContext);
        rongUserInfoManager = new RongUserInfoManager(appContext);
    }

    @Override
    public void insertRobotLinkBean(String robotId) {
        robotLinkManager.insertRobotLinkBean(robotId);
    }

    @Override
    public void deleteRobotLinkBean() {
        // No robot id is taken: every link row is removed, not just one robot's.
        robotLinkManager.deleteAll();
    }

    @Override
    public int queryRobotLinkBeanNum(String robotId) {
        return robotLinkManager.queryRobotLinkBeanNum(robotId);
    }

    @Override
    public boolean isRobotABBean(String robotId) {
        return robotABManager.hasRobotAB(robotId);
    }

    @Override
    public void inserRobotABBean(String robotId) {
        robotABManager.saveRobotAB(robotId);
    }

    @Override
    public void deletePayUpiResultBean(String transactionId) {
        payUpiResultManager.deletePayUpiResultBean(transactionId);
    }

    @Override
    public void insertPayUpiResultBean(String transactionId, String uid, String payProductId, String paySource) {
        // The callers pass orderId, response, UPI app name and UPI app page name in this order.
        payUpiResultManager.insertPayUpiResultBean(transactionId, uid, payProductId, paySource);
    }

    @Override
    public List<String> queryPayUpiResultBean() {
        return payUpiResultManager.queryPayUpiResultBean();
    }

    @Override
    public void insertRongUserInfo(String uid, String nickName, String headImg) {
        // The manager takes headImg before nickName.
        rongUserInfoManager.insertRongUserInfo(uid, headImg, nickName);
    }

    @Override
    public UserInfo queryUserInfo(String uid) {
        RongUserInfo rongUserInfo = rongUserInfoManager.queryRongUserInfo(uid);
        // A missing row gives null rather than an empty UserInfo, so callers must check.
        if (rongUserInfo == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        // Only vsId, nickname and avatar are copied; the row id stays behind.
        userInfo.vsId = rongUserInfo.getVsId();
        userInfo.nickName = rongUserInfo.getNickName();
        userInfo.headImg = rongUserInfo.getHeadImg();
        return userInfo;
    }
}
