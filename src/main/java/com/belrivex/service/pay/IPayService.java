/*
 * Payment and product operations resolved through ServiceLocator: product and subscription lists,
 * a pay dialog, order checks and switches. Parameters typed Object accept any value, so type
 * checks fall to the implementation.
 */
package com.belrivex.service.pay;

import android.content.Context;

import com.belrivex.service.locator.ServiceImplName;
import com.belrivex.service.locator.ServiceLocator;

import java.io.Serializable;
import java.util.List;

@ServiceImplName(ServiceLocator.payServiceClass)
public interface IPayService extends Serializable {
    List<LiveProductItem> getProductItems();

    void payUpiCallbackTransaction(String orderId, String uuid, String productId, String userId);

    List getSkuList();

    void queryConifig();

    void addSignBuy();

    List<LiveProductItem> getSubProductItems();

    void queryPayWay();

    void versionAuditSwitch(Object context);

    boolean isPaySwitch();

    /**
     * Interface fields are implicitly public static final, so these ints are compile-time
     * constants copied into callers. buyDimonds is 0 and buyVip is 1.
     */
    public static final int requestCode = 999;
    public static final int buyDimonds = 0;
    public static final int buyVip = 1;


    void showPayDialog(Context context, LiveProductItem product, int payFrom, String uid, String
            nickName, String from, int payType);

    public void requestGetSkuItems(Context context);

    public void requestGetSkuItems(Context context, Object activity);

    public void requestGetSubItems(Context context, Object activity);

    void checkThirdOrderStatus(String orderId);
}
