/*
 * Builds a JSON body sent from one appId and userId to another pair, oAppId and oUserId, with a
 * numeric msgType and content. It goes out under code 0x0005, so AbsMessage encrypts it. The
 * constructor fills only the sender pair, and createOrientationMessage sets the rest and logs the
 * result. createCloseMicMessage does the same with msgType fixed at 2107.
 */
package com.belrivex.dorvolio.message.protocol;

import com.ixnoria.live.up.socket.core.log.SocketLog;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationMessage extends AbsMessage {
    String appId;
    String userId;
    String oAppId;
    String oUserId;
    int msgType;
    String content;

    public OrientationMessage(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    @Override
    public byte[] parseBody() {
        byte[] result = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("appId", appId);
            jsonObject.putOpt("userId", userId);
            jsonObject.putOpt("oAppId", oAppId);
            jsonObject.putOpt("oUserId", oUserId);
            jsonObject.putOpt("msgType", msgType);
            jsonObject.putOpt("content", content);
            result = jsonObject.toString().getBytes(Charset.defaultCharset());
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return result;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getoAppId() {
        return oAppId;
    }

    public void setoAppId(String oAppId) {
        this.oAppId = oAppId;
    }

    public String getoUserId() {
        return oUserId;
    }

    public void setoUserId(String oUserId) {
        this.oUserId = oUserId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Used by the factory's log line; content is printed in full.
     */
    @Override
    public String toString() {
        return "userId is " + userId + " appId is " + appId
                + " oUserId is " + oUserId + " msgType is " + msgType + " content is " + content;
    }

    /**
     * Writes the fields directly rather than through setters and logs toString at warning level
     * before returning; the return type is AbsMessage, so callers need a cast to reach the
     * getters.
     */
    public static AbsMessage createOrientationMessage(String appId, String userId, String oAppId, String oUserId, int msgType, String content) {
        OrientationMessage orientationMessage = new OrientationMessage(appId, userId);
        orientationMessage.oAppId = oAppId;
        orientationMessage.oUserId = oUserId;
        orientationMessage.msgType = msgType;
        orientationMessage.content = content;
        SocketLog.w(orientationMessage.toString());
        return orientationMessage;
    }

    public static AbsMessage createCloseMicMessage(String appId, String userId, String oAppId, String oUserId, String content) {
        return createOrientationMessage(appId, userId, oAppId, oUserId, 2107, content);
    }

    @Override
    public int getCode() {
        return 0x0005;
    }
}
