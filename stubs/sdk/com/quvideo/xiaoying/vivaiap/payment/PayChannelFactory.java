// Stand-in for the maker's in-app payment SDK (not available): makes the channel named in a PayParam.
package com.quvideo.xiaoying.vivaiap.payment;

public interface PayChannelFactory {

    PayChannel createChannel(String channel);
}
