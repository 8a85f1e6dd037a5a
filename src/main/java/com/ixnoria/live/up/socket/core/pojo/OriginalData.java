/*
 * Plain holder for the raw head and body bytes of sent or received data, kept apart from business
 * logic; the setters store the given array references as they are, and the getters return those
 * same arrays.
 */
package com.ixnoria.live.up.socket.core.pojo;

import java.io.Serializable;

/**
 * <p>
 * 收发数据原始数据，仅由字节组成，脱离具体业务代码
 *
 */
public final class OriginalData implements Serializable {

    /**
     * 头部原始数据
     */
    public byte[] getHeadBytes() {
        return mHeadBytes;
    }

    public void setHeadBytes(byte[] headBytes) {
        this.mHeadBytes = headBytes;
    }

    /**
     * 主体原始数据
     */
    public byte[] getBodyBytes() {
        return mBodyBytes;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.mBodyBytes = bodyBytes;
    }

    private byte[] mHeadBytes;
    private byte[] mBodyBytes;
}
