/*
 * Builds a chat message body for a room: content comes from the constructor and the rest from
 * setters. The body is written as JSON under code 0x0003, so AbsMessage TEA-encrypts it with
 * sEncryKey. It lives in another package but reuses the AbsMessage framing through parse.
 */
package com.telritix.hayya.message.protocol;

import java.nio.charset.Charset;

import com.belrivex.dorvolio.message.protocol.AbsMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage extends AbsMessage {
    /**
     * Values meant for roomType; since roomType defaults to 0, a message whose type is never set
     * goes out as CHAT_ROOM_TYPE_1V1.
     */
    public final static int CHAT_ROOM_TYPE_1V1 = 0;
    public final static int CHAT_ROOM_TYPE_VOICE = 1;
    public final static int CHAT_ROOM_TYPE_LIVE = 2;

    String content;
    String roomId;
    String excludeId;
    String appId;
    int roomType;
    /**
     * A String here, unlike the int msgType in OrientationMessage and ChatResMessage, so it is
     * written as a JSON string or left out when null.
     */
    String msgType;
    String vip;
    String nickname;


    public ChatMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getCode() {
        return 0x0003;
    }

    /**
     * roomType is always written as a number, and each null String field is skipped by putOpt. For
     * example new ChatMessage("hi") with only roomId set sends content, roomId and roomType 0.
     * Returns null if a JSONException is thrown.
     */
    @Override
    public byte[] parseBody() {
        byte[] result = null;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("content", content);
            jsonObject.putOpt("roomId", roomId);
            jsonObject.putOpt("excludeId", excludeId);
            jsonObject.putOpt("appId", appId);
            jsonObject.putOpt("roomType", roomType);
            jsonObject.putOpt("msgType", msgType);
            jsonObject.putOpt("vip", vip);
            jsonObject.putOpt("nickname", nickname);
            result = jsonObject.toString().getBytes(Charset.defaultCharset());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getExcludeId() {
        return excludeId;
    }

    public void setExcludeId(String excludeId) {
        this.excludeId = excludeId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
