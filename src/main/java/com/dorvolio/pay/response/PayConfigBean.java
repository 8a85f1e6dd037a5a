package com.dorvolio.pay.response;

import java.io.Serializable;

/**
 * One UPI app of the "upi_app" config list, named by its package.
 */
public class PayConfigBean implements Serializable {

    private String pageName;

    public String getPageName() {
        return pageName;
    }
}
