/*
 * Persistence operations resolved through ServiceLocator. They cover robot-id records, payment
 * records keyed by transactionId, and a name and avatar stored per uid and read back as UserInfo.
 */
package com.belrivex.service.db;

import android.content.Context;

import com.belrivex.service.locator.ServiceImplName;
import com.belrivex.service.locator.ServiceLocator;

import java.io.Serializable;
import java.util.List;

@ServiceImplName(ServiceLocator.dbServiceClass)
public interface DBService extends Serializable {

    public void init(Context context);

    public void insertRobotLinkBean(String robotId);

    public void deleteRobotLinkBean();
    //查询面接机器人数量
    public int queryRobotLinkBeanNum(String robotId);
    public boolean isRobotABBean(String robotId);

    public void inserRobotABBean(String robotId);

    public void deletePayUpiResultBean(String transactionId);

    public void insertPayUpiResultBean(String transactionId, String uid, String payProductId, String paySource);

    public List<String>  queryPayUpiResultBean();

    public void insertRongUserInfo(String uid, String nickName, String headImg);

    /**
     * Returns a UserInfo for a uid. insertRongUserInfo takes nickName and headImg but no vsId,
     * which is the third UserInfo field.
     */
    public UserInfo queryUserInfo(String uid);

}
