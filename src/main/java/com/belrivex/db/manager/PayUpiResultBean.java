/*
 * Carries one stored payment result between PayUpiResultBeanDao and its callers; every field
 * except id is a nullable String.
 */
package com.belrivex.db.manager;

/**
 * One row of PAY_UPI_RESULT_BEAN: a UPI payment result kept by orderId until it is reported
 * (see PayUpiResultManager, which hands rows out as Gson JSON of these fields).
 */
public class PayUpiResultBean {
    /**
     * Null before insert; the DAO then writes back the row id that SQLite assigned.
     */
    private Long id;
    private String orderId;
    private String response;
    /**
     * Gson by default names JSON keys after fields, so renaming uipAppName or uipAppPageName
     * changes the keys that readers of that JSON see.
     */
    private String uipAppName;
    private String uipAppPageName;

    /**
     * The arguments follow the table's column order, which is the order
     * PayUpiResultBeanDao.readEntity passes them in.
     */
    public PayUpiResultBean(Long id, String orderId, String response, String uipAppName,
                            String uipAppPageName) {
        this.id = id;
        this.orderId = orderId;
        this.response = response;
        this.uipAppName = uipAppName;
        this.uipAppPageName = uipAppPageName;
    }

    public PayUpiResultBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getResponse() {
        return this.response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getUipAppName() {
        return this.uipAppName;
    }

    public void setUipAppName(String uipAppName) {
        this.uipAppName = uipAppName;
    }

    public String getUipAppPageName() {
        return this.uipAppPageName;
    }

    public void setUipAppPageName(String uipAppPageName) {
        this.uipAppPageName = uipAppPageName;
    }
}
