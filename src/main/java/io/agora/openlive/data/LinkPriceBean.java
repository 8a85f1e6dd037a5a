package io.agora.openlive.data;

import java.io.Serializable;

/**
 * Per-minute price of a call with an anchor, in gold.
 */
public class LinkPriceBean implements Serializable {

    public long price;
}
