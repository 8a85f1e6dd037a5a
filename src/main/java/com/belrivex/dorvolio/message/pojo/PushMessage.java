package com.belrivex.dorvolio.message.pojo;

/**
 * A server push: its id (acknowledged unless droppable), its type and its content as JSON text.
 */
public class PushMessage {

    private String msgId;
    private boolean droppable;
    private int msgType;
    private String content;

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }
}
