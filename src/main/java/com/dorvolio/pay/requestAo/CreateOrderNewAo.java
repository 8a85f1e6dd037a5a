package com.dorvolio.pay.requestAo;

import com.belrivex.dorvolio.common.user.BaseAo;

public class CreateOrderNewAo extends BaseAo {

    public Integer androidVersion;

    /**
     * A Float keeps only about seven significant digits, so large prices can lose precision.
     */
    public Float payPrice;

    public String userId;

    public String pmId;

    /**
     * The store product id, or the config id when no store product was found.
     */
    public String goodsUniqueCode;

    public Integer payWay;

    public String currency;

    public String channel;

    /**
     * 1 subscription, 0 gems.
     */
    public Integer buyGoodsType;

    public Integer payMode;

    public Integer channelType;

    public String payChannel;

    /**
     * JSON of OrderExtra.
     */
    public String extra;

    public Integer bizVersion;
}
