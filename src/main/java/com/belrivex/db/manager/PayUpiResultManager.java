/*
 * Stores one payment result per order ID and lists all stored results as JSON strings.
 * insertPayUpiResultBean overwrites the response and app fields of the first row with that order
 * ID, or inserts a new row. deletePayUpiResultBean removes every row with that ID.
 * queryPayUpiResultBean reads the whole table and serializes each row with Gson.
 */
package com.belrivex.db.manager;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PayUpiResultManager {
    private static final String TAG = MessageIdManager.class.getSimpleName();
    private DaoManager daoManager;

    public PayUpiResultManager(Context context) {
        daoManager = DaoManager.getInstance();
        daoManager.init(context);
    }

    /**
     * 添加或更新支付结果
     */
    public void insertPayUpiResultBean(String orderId, String response,
                                       String uipAppName, String uipAppPageName) {
        // Insert-or-update: calling twice with the same orderId leaves the first matching row
        // holding the second call's values, and no second row is added.
        List<PayUpiResultBean> list = daoManager.getDaoSession().queryBuilder((PayUpiResultBean.class)).where(PayUpiResultBeanDao.Properties.orderIdProperty.eq(orderId)).list();
        if (list.size() > 0) {
            PayUpiResultBean payUpiResultBean = list.get(0);
            payUpiResultBean.setOrderId(orderId);
            payUpiResultBean.setResponse(response);
            payUpiResultBean.setUipAppName(uipAppName);
            payUpiResultBean.setUipAppPageName(uipAppPageName);
            daoManager.getDaoSession().update(payUpiResultBean);
        } else {
            PayUpiResultBean payUpiResultBean = new PayUpiResultBean();
            payUpiResultBean.setOrderId(orderId);
            payUpiResultBean.setResponse(response);
            payUpiResultBean.setUipAppName(uipAppName);
            payUpiResultBean.setUipAppPageName(uipAppPageName);
            daoManager.getDaoSession().insert(payUpiResultBean);
        }
    }

    public void deletePayUpiResultBean(String orderId) {
        List<PayUpiResultBean> list = daoManager.getDaoSession().queryBuilder((PayUpiResultBean.class)).where(PayUpiResultBeanDao.Properties.orderIdProperty.eq(orderId)).list();
        if (list.size() > 0) {
            // Each matching row is deleted separately, so duplicate rows for one order are all
            // removed; no match does nothing.
            for (int i = 0; i < list.size(); i++) {
                daoManager.getDaoSession().delete(list.get(i));
            }
        }
    }

    public List<String> queryPayUpiResultBean(){
        List<String> list=new ArrayList<>();
        // An empty table yields an empty list, never null.
        List<PayUpiResultBean> listBean=daoManager.getDaoSession().queryBuilder(PayUpiResultBean.class).list();
        if (listBean.size()>0){
            for (PayUpiResultBean b:listBean){
                String s=new Gson().toJson(b);
                list.add(s);
            }
        }
        return list;
    }
}
