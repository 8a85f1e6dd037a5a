package com.belrivex.dorvolio.message.pojo;

/**
 * Reply to the auth frame: whether the token was accepted, the failure code (2 wrong token, 5 stale
 * token) and the key that encrypts every later body.
 */
public class AuthResMessage {

    private boolean authed;
    private int code;
    private String encryKey;

    public boolean isAuthed() {
        return authed;
    }

    public int getCode() {
        return code;
    }

    public String getEncryKey() {
        return encryKey;
    }
}
