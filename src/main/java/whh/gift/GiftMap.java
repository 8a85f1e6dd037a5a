package whh.gift;

import java.io.Serializable;

import whh.gift.bean.GiftBean;

/**
 * One cell of the gift grid: the gift it shows.
 */
public class GiftMap implements Serializable {

    public GiftBean goodsDto;
}
