/*
 * The fields have no setters or constructor, so only reflection, as a JSON reader uses, can fill
 * them. Each field name is the JSON key it is read from.
 */
package com.dorvolio.pay.response;

import java.io.Serializable;

/**
 * The result the Paytm app returns (JSON keys in capitals).
 */
public class PayTMBean implements Serializable {

    private String BANKTXNID;

    private String ORDERID;

    private String TXNID;

    private String CHECKSUMHASH;

    public String getBANKTXNID() {
        return BANKTXNID;
    }

    public String getORDERID() {
        return ORDERID;
    }

    public String getTXNID() {
        return TXNID;
    }

    public String getCHECKSUMHASH() {
        return CHECKSUMHASH;
    }
}
