package com.belrivex.service.pay;

import java.io.Serializable;

/**
 * One product of the server's product list (diamond packages and VIP subscriptions), read from the
 * reply JSON by Gson. configId is the store's product id. title starts with the currency symbol,
 * name reads "N Days" for a subscription, desc holds a VipBonusItem JSON, origPrice is the struck-out
 * price shown beside a promotion. showType 0 puts the product in the normal list, 1 in a promotion.
 */
public class LiveProductItem implements Serializable {

    public String configId;
    public String title;
    public String name;
    public int price;
    public int discount;
    public int itemCount;
    public int itemOrigCount;
    public int channel;
    public int itemType;
    public int type;
    public int showType;
    public String desc;
    public String origPrice;

    public String getConfigId() {
        return configId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getDiscount() {
        return discount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getItemOrigCount() {
        return itemOrigCount;
    }

    public int getChannel() {
        return channel;
    }

    public int getItemType() {
        return itemType;
    }
}
