package io.agora.openlive.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Names the anchor (userId, appId) a price is asked for.
 */
public class LinkRequestAo extends BaseAo {

    public String userId;
}
