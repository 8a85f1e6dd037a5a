package whh.gift.bean;

import java.io.Serializable;

/**
 * Reply to a sent gift: the sender's gold left, as a numeric string.
 */
public class SendGiftResult implements Serializable {

    public String senderGold;
}
