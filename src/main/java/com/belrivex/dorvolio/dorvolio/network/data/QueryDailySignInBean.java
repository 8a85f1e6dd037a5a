package com.belrivex.dorvolio.dorvolio.network.data;

import java.io.Serializable;
import java.util.List;

/**
 * Sign-in state: the seven daily awards, the days signed so far and whether today is claimed.
 */
public class QueryDailySignInBean implements Serializable {
    public List<AwardsBean> awards;
    public int days;
    public boolean flag;

    public static class AwardsBean implements Serializable {
        public int goodsValue;
    }
}
