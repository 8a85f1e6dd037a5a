package com.dorvolio.pay.response;

import java.io.Serializable;

/**
 * The stored PAN card record of a user.
 */
public class SelectPanInfoBean implements Serializable {

    public String id;

    public String email;

    public String cname;

    public String citizenIdNo;
}
