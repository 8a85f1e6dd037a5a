package com.belrivex.dorvolio.dorvolio.network.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Activity request: activityType "19" daily sign-in, "108" match card, "109" free call card.
 * extra is the JSON of an ExtraBean, or unset.
 */
public class QueryDailySignInAo extends BaseAo {
    public String userId;
    public String activityType;
    public String extra;

    public static class ExtraBean {
        public int recType;
        public int downloadWafa;
    }
}
