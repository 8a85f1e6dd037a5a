/*
 * Builds the login packet body as JSON with appId, userId, token and appKey; getCode 0x0001 makes
 * AbsMessage send it without encryption, so sEncryKey need not be set yet.
 */
package com.belrivex.dorvolio.message.protocol;

import com.ixnoria.live.up.socket.core.log.SocketLog;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthMessage extends AbsMessage {

    String appId;
    String userId;
    String token;
    String appKey;

    public AuthMessage(String appId, String userId, String token, String appKey) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;
        this.appKey = appKey;

    }

    @Override
    public byte[] parseBody() {
        // putOpt skips null values, so a null field leaves its key out; on JSONException the
        // method logs and returns null.
        byte[] result = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("appId", appId);
            jsonObject.putOpt("userId", userId);
            jsonObject.putOpt("token", token);
            jsonObject.putOpt("appKey", appKey);
            result = jsonObject.toString().getBytes(Charset.defaultCharset());
        } catch (JSONException e) {
            e.printStackTrace();
            SocketLog.e("error when parseBody ------ ");

        }
        return result;
    }

    /**
     * Joins appId, userId and token with no separators; appKey is left out.
     */
    @Override
    public String toString() {
        return appId+userId+token;
    }

    @Override
    public int getCode() {
        return 0x0001;
    }
}
