// Stand-in for the maker's in-app payment SDK (not available): what to pay for, through which channel,
// with channel-specific extras.
package com.quvideo.xiaoying.vivaiap.payment;

import android.os.Bundle;

public class PayParam {

    private final String channel;
    private final String goodsId;
    private final Bundle extra = new Bundle();

    private PayParam(Builder builder) {
        this.channel = builder.channel;
        this.goodsId = builder.goodsId;
    }

    String getChannel() {
        return channel;
    }

    /** The id of the goods (the store's product id). */
    public String getResId() {
        return goodsId;
    }

    public Bundle getExtra() {
        return extra;
    }

    public static class Builder {
        private final String channel;
        private final String goodsId;

        public Builder(String channel, String goodsId) {
            this.channel = channel;
            this.goodsId = goodsId;
        }

        public PayParam build() {
            return new PayParam(this);
        }
    }
}
