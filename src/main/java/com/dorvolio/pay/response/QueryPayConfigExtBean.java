package com.dorvolio.pay.response;

import java.io.Serializable;

public class QueryPayConfigExtBean implements Serializable {

    /**
     * Which channel list to show: 1 membership, otherwise gems.
     */
    public int channelType;
}
