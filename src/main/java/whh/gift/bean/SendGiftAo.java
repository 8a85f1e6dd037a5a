package whh.gift.bean;

import java.io.Serializable;

/**
 * Sends goodsNum of gift goodsId from the user (userId, appId) to the receiver, in call channel
 * cname when there is one.
 */
public class SendGiftAo implements Serializable {

    public String appId;

    public String userId;

    public String receiverNickName;

    public String receiverUserId;

    public String receiverAppId;

    public String cname;

    public String goodsNum;

    public String goodsId;
}
