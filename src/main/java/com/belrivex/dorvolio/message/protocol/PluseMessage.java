/*
 * Builds a JSON body of appId, userId, lat, lng and appKey under code 0x0002, and marks itself as
 * IPulseSendable for the socket library. AbsMessage TEA-encrypts the body.
 */
package com.belrivex.dorvolio.message.protocol;

import com.ixnoria.live.up.socket.core.iocore.interfaces.IPulseSendable;
import com.ixnoria.live.up.socket.core.log.SocketLog;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class PluseMessage extends AbsMessage implements IPulseSendable {
    String appId;
    String userId;
    String lat;
    /**
     * lat and lng have no setter or constructor argument here, so they stay null unless code in
     * this package assigns them, and putOpt then leaves their keys out.
     */
    String lng;
    String appKey;

    public PluseMessage(String appId, String userId, String appKey) {
        this.appId = appId;
        this.userId = userId;
        this.appKey = appKey;
    }

    @Override
    public byte[] parseBody() {
        // Returns null after logging if a JSONException is thrown.
        byte[] result = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("appId", appId);
            jsonObject.putOpt("userId", userId);
            jsonObject.putOpt("lat", lat);
            jsonObject.putOpt("lng", lng);
            jsonObject.putOpt("appKey", appKey);
            result = jsonObject.toString().getBytes(Charset.defaultCharset());
        } catch (JSONException e) {
            e.printStackTrace();
            SocketLog.e("error when parse plus Body ------ ");

        }
        return result;
    }

    @Override
    public int getCode() {
        return 0x0002;
    }



}
