package com.belrivex.dorvolio.message.protocol;

import com.ixnoria.live.up.socket.core.utils.SLog;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthMessage extends AbsMessage {

    String appId;
    String userId;
    String token;

    public AuthMessage(String appId, String userId, String token) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;

    }

    @Override
    public byte[] parseBody() {
        byte[] result = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("appId", appId);
            jsonObject.putOpt("userId", userId);
            jsonObject.putOpt("token", token);
            result = jsonObject.toString().getBytes(Charset.defaultCharset());
        } catch (JSONException e) {
            e.printStackTrace();
            SLog.e("error when parseBody ------ ");

        }
        return result;
    }

    @Override
    public String toString() {
        return appId+userId+token;
    }

    @Override
    public int getCode() {
        return 0x0001;
    }
}
