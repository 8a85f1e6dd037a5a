package com.belrivex.dorvolio.dorvolio.network.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * A user's rating of the anchor after a call: score 1 like, 2 dislike.
 */
public class AnchorAppraisalAo extends BaseAo {
    public int type;
    public String liveId;
    public String userAppId;
    public String userUid;
    public String anchorAppId;
    public String anchorUid;
    public int score;
}
