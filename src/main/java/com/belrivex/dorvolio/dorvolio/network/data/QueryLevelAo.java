package com.belrivex.dorvolio.dorvolio.network.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Level request. The own level is asked with userId; another user's with targetUserId and
 * targetAppId, AnchorOrUser saying whether that user is an anchor (1) or a user (0).
 */
public class QueryLevelAo extends BaseAo {
    public String userId;
    public int AnchorOrUser;
    public String targetUserId;
    public String targetAppId;
}
