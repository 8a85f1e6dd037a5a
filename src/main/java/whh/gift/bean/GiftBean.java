package whh.gift.bean;

import java.io.Serializable;

/**
 * One gift of the catalogue: its id, price in gold (a numeric string), picture or effect url and
 * title.
 */
public class GiftBean implements Serializable {

    public String id;

    public String price;

    public String url;

    public String title;
}
