/*
 * Frames an outgoing socket message. parse takes the subclass body from parseBody and TEA-encrypts
 * it unless getCode is 0x0001. It then writes a header sized at 15 bytes, the body and a two-byte
 * CRC into one big-endian buffer. Subclasses supply only getCode and parseBody, and a static
 * counter shared by every instance numbers each packet.
 */
package com.belrivex.dorvolio.message.protocol;

import com.belrivex.dorvolio.message.security.CRC16Util;
import com.belrivex.dorvolio.message.security.TeaUtil;
import com.ixnoria.live.up.socket.core.iocore.interfaces.ISendable;
import com.ixnoria.live.up.socket.core.utils.BytesUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AbsMessage implements ISendable {
    /**
     * Must be set before parse runs for any code other than 0x0001; when it is null, getBytes
     * throws NullPointerException.
     */
    public static String sEncryKey;


    private static int id = 0;

    public final  byte[] parse() {
        byte[] bodyWithoutEnc = parseBody();
        byte[] bodyWithEnc = encryptIfAbsent(bodyWithoutEnc);// 加密
        //header+body+tail
        int headerSize = 15 + 2;// header + 2 crc
        int packetLen = headerSize + bodyWithEnc.length;//头部占用+body

        ByteBuffer buffer = ByteBuffer.allocate(packetLen);//缓存实际数据
        buffer.order(ByteOrder.BIG_ENDIAN);//由高位到低位

        writeHeader(buffer, packetLen);
        buffer.put(bodyWithEnc);
        writeTail(buffer);

        return buffer.array();
    }


    public abstract int getCode();

    public abstract byte[] parseBody();


    private void writeHeader(ByteBuffer buffer, int packetLen) {
        buffer.put((byte) 0xCC);//byte
        buffer.put((byte) 0xCC);//byte
        buffer.put(BytesUtils.intToBytes2(packetLen));//packet length
        buffer.put((byte) 0x01);//app version 1
        buffer.put(BytesUtils.intTo2Bytes(getCode()));//2
        buffer.put(BytesUtils.intTo2Bytes(plusId()));//messageIdentify int to byte[]
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);

    }

    private byte[] encryptIfAbsent(byte[] bodyWithoutEnc) {
        // auth messages are sent unencrypted
        if (getCode() == 0x0001) {
            return bodyWithoutEnc;
        }

        return TeaUtil.encrypt(bodyWithoutEnc, sEncryKey.getBytes()); //encry
    }

    private void writeTail(ByteBuffer buffer) {
        byte[] array = buffer.array();
        // Runs after header and body are in the backing array, whose last two bytes are still
        // zero; the result must be two bytes to fill the buffer.
        byte[] crc = CRC16Util.crc16(array, 2, array.length - 4);
        buffer.put(crc);

    }


    /**
     * Ids run 1 to 65534: 65534 becomes 65535, which exceeds 0xFFFE, so it restarts at 1, and 0 is
     * never used.
     */
    private int plusId() {
        id++;
        if (id < 0 || id > 0xFFFE) {
            id = 1;
        }
        return id;
    }

}
