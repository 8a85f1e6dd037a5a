package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Reports which card of the match list a user saw.
 */
public class DorvolioReportMatchAo extends BaseAo {
    public String hasVideo;
    public String index;
    public String userId;
}
