/*
 * Builds the acknowledgement frame for a push: its body is a JSON object holding just the msgId
 * given to the constructor.
 */
package com.belrivex.dorvolio.message.protocol;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acknowledges a push by its msgId, so the server stops resending it.
 */
public class ResMessage extends AbsMessage {

    private final String msgId;

    public ResMessage(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public int getCode() {
        // The same command value SocketClient uses for incoming pushes, CMD_PUSH.
        return 0x0999;
    }

    @Override
    public byte[] parseBody() {
        try {
            return new JSONObject().put("msgId", msgId).toString().getBytes(Charset.defaultCharset());
        } catch (JSONException e) {
            // If building the JSON fails, an empty JSON object is sent rather than no body.
            return "{}".getBytes(Charset.defaultCharset());
        }
    }
}
