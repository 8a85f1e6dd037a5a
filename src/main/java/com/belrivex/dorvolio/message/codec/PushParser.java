/*
 * Second-stage parser for PushMessage bodies. The msgType selects a class registered through
 * registerClass, and the content string is read into that class with Gson. An unregistered msgType
 * yields null.
 */
package com.belrivex.dorvolio.message.codec;

import com.google.gson.Gson;
import com.belrivex.dorvolio.message.pojo.PushMessage;

public class PushParser extends ClassMappedParser {
    Gson gson = new Gson();

    @Override
    public Object parse(Object pushObj) {
        return parsePush((PushMessage) pushObj);
    }

    public Object parsePush(PushMessage message) {
        int msgType = message.getMsgType();
        Class pushClass = classFor(msgType);
        if (pushClass != null) {
            String content = message.getContent();
            return gson.fromJson(content, pushClass);
        }
        return null;
    }
}
