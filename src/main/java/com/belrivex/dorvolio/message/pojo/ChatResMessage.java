/*
 * Holds one chat message received for a room as a serializable bean: a type code, text, sender
 * details, optional gift fields and a list of other people as nested QPeople records. Fields are
 * only set and read through plain accessors. The only logic is isSystem, which tests the type code
 * against the system constant, and the two toString methods, which print every field for logging.
 * Nothing here checks or fills values, so unset strings stay null and unset ints stay 0.
 */
package com.belrivex.dorvolio.message.pojo;

import java.io.Serializable;
import java.util.List;

public class ChatResMessage implements Serializable {

    /**
     * Fixed so that Java serialization keeps accepting stored or sent instances across recompiles;
     * changing it, or a field's type incompatibly, makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 6487782590990467179L;
    /**
     * Type codes compared with msgType; the default 0 of an unset msgType matches none of the
     * three, so a fresh object is neither system, user nor gift.
     */
    public static final int MSY_TYPE_SYSTEM = -1;
    public static final int MSY_TYPE_USER = 1;
    public static final int MSY_TYPE_GIFT = 2;
    /**
     * Package-private like the fields after it up to identification, so classes in this package
     * can set them directly without the setters.
     */
    int msgType;
    String content;
    String userId;
    String avater;
    String userName;
    String roomId;
    String age;
    /**
     * May be null, and toString then prints null; otherwise each element prints through
     * QPeople.toString with the usual List implementations.
     */
    List<QPeople> otherPeople;

    /**
     * Kept as ints, so a missing value reads as 0 rather than null, unlike the String fields above
     * such as age.
     */
    int genderFlag;
    int uid;
    int identification;

    /**
     * The fields from here on are private and reachable only through their accessors; goodsNum
     * defaults to 0, and totalReward and totalScore are kept as text, not numbers.
     */
    private String sendType;
    private String receiverNickName;
    private int goodsNum;
    private String goodsImgUrl;
    private String totalReward;
    //魅力分
    private String totalScore;
    //送礼序列号
    private String sendGiftSerialNum;


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public List<QPeople> getOtherPeople() {
        return otherPeople;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getOtherPeople.
     */
    public void setOtherPeople(List<QPeople> otherPeople) {
        this.otherPeople = otherPeople;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * True only when msgType equals -1; for example msgType 1 or 2, or an unset 0, gives false.
     */
    public boolean isSystem(){
        return MSY_TYPE_SYSTEM == msgType;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getGenderFlag() {
        return genderFlag;
    }

    public void setGenderFlag(int genderFlag) {
        this.genderFlag = genderFlag;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getIdentification() {
        return identification;
    }

    public void setIdentification(int identification) {
        this.identification = identification;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getReceiverNickName() {
        return receiverNickName;
    }

    public void setReceiverNickName(String receiverNickName) {
        this.receiverNickName = receiverNickName;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    public void setGoodsImgUrl(String goodsImgUrl) {
        this.goodsImgUrl = goodsImgUrl;
    }

    public String getTotalReward() {
        return totalReward;
    }

    public void setTotalReward(String totalReward) {
        this.totalReward = totalReward;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getSendGiftSerialNum() {
        return sendGiftSerialNum;
    }

    public void setSendGiftSerialNum(String sendGiftSerialNum) {
        this.sendGiftSerialNum = sendGiftSerialNum;
    }

    /**
     * Lists every field, strings in single quotes, for logging; a null string prints as 'null' in
     * quotes, so it can't be told apart from the text null.
     */
    @Override
    public String toString() {
        return "ChatResMessage{" +
                "msgType=" + msgType +
                ", content='" + content + '\'' +
                ", userId='" + userId + '\'' +
                ", avater='" + avater + '\'' +
                ", userName='" + userName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", age='" + age + '\'' +
                ", otherPeople=" + otherPeople +
                ", genderFlag=" + genderFlag +
                ", uid=" + uid +
                ", identification=" + identification +
                ", sendType='" + sendType + '\'' +
                ", receiverNickName='" + receiverNickName + '\'' +
                ", goodsNum=" + goodsNum +
                ", goodsImgUrl='" + goodsImgUrl + '\'' +
                ", totalReward='" + totalReward + '\'' +
                ", totalScore='" + totalScore + '\'' +
                ", sendGiftSerialNum='" + sendGiftSerialNum + '\'' +
                '}';
    }

    /**
     * One other person attached to a message, with the sender's identity fields but avatarUrl in
     * place of avater; it must be Serializable because serializing a ChatResMessage also writes
     * each list element.
     */
    public static class QPeople implements Serializable {

        /**
         * Separate from the outer serialVersionUID; it must stay fixed for QPeople to deserialize
         * across builds.
         */
        private static final long serialVersionUID = 6979641117229418791L;
        String userId;
        String userName;
        String age;
        String avatarUrl;
        int genderFlag;
        int uid;
        int identification;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public int getGenderFlag() {
            return genderFlag;
        }

        public void setGenderFlag(int genderFlag) {
            this.genderFlag = genderFlag;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getIdentification() {
            return identification;
        }

        public void setIdentification(int identification) {
            this.identification = identification;
        }

        /**
         * Same format as the outer toString, so a message's log line nests one QPeople{...} block
         * per person.
         */
        @Override
        public String toString() {
            return "QPeople{" +
                    "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", age='" + age + '\'' +
                    ", avatarUrl='" + avatarUrl + '\'' +
                    ", genderFlag=" + genderFlag +
                    ", uid=" + uid +
                    ", identification=" + identification +
                    '}';
        }
    }
}
