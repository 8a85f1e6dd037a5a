package com.dorvolio.pay.billing;

/**
 * 本地使用error code
 */
public @interface BillingErrorCodes {
    /**
     * 没有设置产品ID
     */
    int ERROR_NO_PRODUCTS = -100;
    /**
     * 连接谷歌服务异常
     */
    int ERROR_NOT_CONNECTED = -101;
}
