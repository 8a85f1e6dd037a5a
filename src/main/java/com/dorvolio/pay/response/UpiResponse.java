/*
 * A plain holder for one parsed UPI result. The constructor stores its five values as given, nulls
 * included, into public mutable fields that callers read directly.
 */
package com.dorvolio.pay.response;

import java.io.Serializable;

/**
 * The fields of a UPI app's result query string.
 */
public class UpiResponse implements Serializable {

    public String txnId;

    public String responseCode;

    public String approvalRefNo;

    public String status;

    public String txnRef;

    public UpiResponse(String txnId, String responseCode, String approvalRefNo, String status, String txnRef) {
        this.txnId = txnId;
        this.responseCode = responseCode;
        this.approvalRefNo = approvalRefNo;
        this.status = status;
        this.txnRef = txnRef;
    }
}
