package com.dorvolio.pay.requestAo;

import java.io.Serializable;

/**
 * Sent as JSON in CreateOrderNewAo.extra: attribution, the product query the item came from, and
 * the anchor the purchase was started from.
 */
public class OrderExtra implements Serializable {

    public BranchBean branch;

    public MsQueryBean msQuery;

    public RobotBean robot;

    public String anchorNickName;

    public static class BranchBean implements Serializable {
        public String aaid;
        public String ip;
        public String os;
    }

    public static class MsQueryBean implements Serializable {
        public Integer channel;
        public Integer itemType;
        public Integer type;
    }

    public static class RobotBean implements Serializable {
        public String robotNickName;
        public String robotUid;
        public String payFrom;
    }
}
