/*
 * Second-stage parser for an OrientationMessage. Its msgType selects a class registered through
 * registerClass, and its content string is read into that class with Gson. When no class is
 * registered for the msgType, it returns null.
 */
package com.belrivex.dorvolio.message.codec;

import com.google.gson.Gson;
import com.belrivex.dorvolio.message.protocol.OrientationMessage;

public class OrientationParser extends ClassMappedParser {
    Gson gson = new Gson();

    @Override
    public Object parse(Object orientationObj) {
        return parseOrientation((OrientationMessage) orientationObj);
    }

    public Object parseOrientation(OrientationMessage orientationMessage) {
        int msgType = orientationMessage.getMsgType();
        Class pushClass = classFor(msgType);
        if (pushClass != null) {
            String content = orientationMessage.getContent();
            return gson.fromJson(content, pushClass);
        }
        return null;
    }
}
