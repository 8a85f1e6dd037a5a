/*
 * Request naming an anchor, a user and one secret item by URL, id and private data type.
 */
package com.telritix.metu.metu.purchase.data;

import com.belrivex.dorvolio.common.user.BaseAo;

public class SecretPicAO extends BaseAo {
    public String anchorUserId;

    public String anchorAppId;


    public Integer privateDataType;


    public String userId;

    public String secretUrl;

    public String secretId;
}
