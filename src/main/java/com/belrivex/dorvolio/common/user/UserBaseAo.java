package com.belrivex.dorvolio.common.user;

/**
 * Request carrying the user and the paging, filter and tracking fields the list and account calls send.
 */
public class UserBaseAo extends BaseAo {

    public String userId;

    public String device;

    public Integer pageNo;

    public Integer pageSize;

    public Integer querySign;

    public String lang;

    public Boolean underReview;

    public Integer scene;

    public Integer flag;

    public String tracking;
}
