package io.agora.openlive.data;

import com.belrivex.dorvolio.dorvolio.home.data.AnchorShowItem;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to the pre-call check: whether the anchor can be called now and, when not, other anchors
 * to offer instead.
 */
public class CheckBeforeLianMaiResult implements Serializable {

    public boolean checkResult;

    public List<AnchorShowItem> angleList;
}
