/*
 * Turns raw socket frames into typed objects and forwards them, along with connection lifecycle
 * events, to a MessageHandler. Each frame's header yields a command code, which selects a class
 * registered through registerClass. The body is copied, decrypted unless the command is exempt,
 * and read as JSON by Gson. The result is then refined by a ClassMappedParser if one is registered
 * for the same code. Read responses from the SocketActionListener callbacks go through decode,
 * while connection changes become ConnectionEvent objects. Classes must be registered before
 * matching frames arrive; otherwise those frames are logged and dropped.
 */
package com.belrivex.dorvolio.message.codec;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.ixnoria.live.up.socket.client.sdk.client.ConnectionInfo;
import com.ixnoria.live.up.socket.client.sdk.client.action.SocketActionListener;
import com.ixnoria.live.up.socket.core.iocore.interfaces.IPulseSendable;
import com.ixnoria.live.up.socket.core.iocore.interfaces.ISendable;
import com.ixnoria.live.up.socket.core.log.SocketLog;
import com.ixnoria.live.up.socket.core.pojo.OriginalData;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.message.socket.SocketClient;
import com.belrivex.dorvolio.message.dispatch.MessageHandler;
import com.belrivex.dorvolio.message.pojo.ConnectionEvent;
import com.belrivex.dorvolio.message.protocol.AbsMessage;
import com.belrivex.dorvolio.message.protocol.ResMessage;
import com.belrivex.dorvolio.message.security.MessageSecurity;
import com.belrivex.dorvolio.message.security.TeaUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser extends DataHandler<OriginalData>
    implements SocketActionListener, ClassRegistry {

    /**
     * Command code to body class; filled by registerClass and read in decode.
     */
    SparseArray<Class> cmdClasses = new SparseArray<>();
    Gson gson = new Gson();
    /**
     * Second-stage parsers keyed by command code; when this is null, the Gson result is dispatched
     * as is.
     */
    SparseArray<ClassMappedParser> handlers;
    /**
     * msgIds already passed to a second-stage parser for command 0x999, so a repeated delivery of
     * the same id is not parsed twice.
     */
    private Set seenMsgIds = new HashSet();

    public MessageParser(MessageHandler handler, SparseArray<ClassMappedParser> handlers) {
        super(handler);
        this.handlers = handlers;
    }

    @Override
    public void decode(OriginalData originalData) {
        byte[] headerData = originalData.getHeadBytes();
        int code = MessageSecurity.readCmd(headerData);
        Class targetClass = cmdClasses.get(code);
        // An unregistered code ends processing here, and nothing is dispatched for the frame.
        if (targetClass == null) {
            SocketLog.e("targetClass is null when parsing And cmd is " + code);
            return;
        }

        SocketLog.w("parse: sixteen code " + Integer.toHexString(code) + " object " + targetClass);
        byte[] bodyData = copyBytes(originalData.getBodyBytes());
        Object o = parseBody(code, targetClass, bodyData);
        // The object can be null when a second-stage parser has no class for its msgType;
        // DispatchHandler logs such a value and drops it.
        handler.dispatch(o);
    }

    /**
     * Returns a new array with the same bytes, so decryption and parsing work on an array separate
     * from the one OriginalData returned.
     */
    private byte[] copyBytes(byte[] bodyData) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bodyData.length);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put(bodyData, 0, bodyData.length);
        return byteBuffer.array();
    }

    /**
     * Returns the second-stage parser's result when one is registered for code, and otherwise the
     * Gson object. For 0x999, a msgId seen before also falls back to the Gson object.
     */
    private Object parseBody(int code, Class targetClass, byte[] bodyData) {
        if (bodyData == null) return null;
        byte[] decryptedData = decryptIfNeeded(code, bodyData);
        // Bytes are decoded with the platform default charset.
        String json = new String(decryptedData, Charset.defaultCharset());
        if (!TextUtils.equals(json, "{}")) {
            Logger.logWithTag("parseObject", "json  " + json);
        }
        // Records the current time in shared session state each time a body is parsed.
        UserSessionState.matchStartTime= System.currentTimeMillis();
        Object bodyObject = gson.fromJson(json, targetClass);
        if (handlers != null) {
            try {
                // The text is read again as a JSONObject only to get msgId and droppable; if
                // JSONObject rejects it, the exception is printed and the Gson object is returned.
                JSONObject jsonObject = new JSONObject(json);
                String msgId = jsonObject.optString("msgId");
                if (code == 0x999) {
                    // Acknowledge non-droppable messages and parse each msgId only once
                    ResMessage resMessage = new ResMessage(msgId);
                    // optBoolean returns false for a missing key, so a body without droppable is
                    // acknowledged.
                    boolean droppable = jsonObject.optBoolean("droppable");
                    if (!droppable) {
                        // The acknowledgement goes out before the duplicate check, so a repeated
                        // msgId is acknowledged again but not parsed again.
                        SocketClient.getInstance().send(resMessage);
                        SocketLog.e("send: msgId" + msgId);
                    }
                    if (!seenMsgIds.contains(msgId) ) {
                        seenMsgIds.add(msgId);
                        ClassMappedParser parser = handlers.get(code);
                        if (parser!=null) {
                            return parser.parse(bodyObject);
                        }
                    }
                } else {
                    ClassMappedParser parser = handlers.get(code);
                    if (parser != null) {
                        return parser.parse(bodyObject);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bodyObject;
    }

    /**
     * Bodies for 0x8001 and 0x8002 pass through unchanged. Every other body is decrypted with
     * TeaUtil using the shared AbsMessage.sEncryKey, which MessageRouter sets after a successful
     * auth response.
     */
    private byte[] decryptIfNeeded(int mCode, byte[] bodyData) {
        switch (mCode) {
            // These two commands carry unencrypted bodies
            case 0x8001:
            case 0x8002:
                return bodyData;
            default:
                byte[] key = AbsMessage.sEncryKey.getBytes();
                byte[] data = TeaUtil.decrypt(bodyData, key);
                SocketLog.e("decryptIfAbsent  code: " + Integer.toHexString(mCode) + " :   " + new String(data));
                return data;
        }
    }

    @Override
    public void onSocketIOThreadStart(String msg) {
        SocketLog.w("onSocketIOThreadStart " + msg);
        // The thread-start message string itself becomes the event's action.
        handler.dispatch(new ConnectionEvent(msg));
    }

    @Override
    public void onSocketIOThreadShutdown(String action, Exception e) {
        SocketLog.w("onSocketIOThreadShutdown " + e.getMessage());
        // Only the action string is forwarded; the exception is just logged.
        handler.dispatch(new ConnectionEvent(action));
    }

    @Override
    public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
        decode(data);
    }

    @Override
    public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable writePackage) {
        SocketLog.w("onSocketWriteResponse " + writePackage);
        Logger.logWithTag("OkSocket", "sendData  " + writePackage);
        // Written packages are dispatched as well, so a provider can register receivers for
        // outgoing packet types.
        handler.dispatch(writePackage);
    }

    @Override
    public void onPulseSend(ConnectionInfo info, IPulseSendable pulseSend) {
        // Heartbeat sends are only logged and never dispatched.
        SocketLog.w("onPulseSend " + pulseSend);
    }

    @Override
    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
        SocketLog.w("onSocketDisconnection " + e.getMessage());
        handler.dispatch(new ConnectionEvent(action));
    }

    @Override
    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
        SocketLog.w("onSocketConnectionSuccess " + action);
        handler.dispatch(new ConnectionEvent(action));
    }

    @Override
    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
        SocketLog.w("onSocketConnectionFailed " + e.getMessage());
        handler.dispatch(new ConnectionEvent(action));
    }

    @Override
    public void registerClass(int cmd, Class Class) {
        // This fills cmdClasses for decode; the per-parser class maps are registered on each
        // ClassMappedParser separately.
        cmdClasses.put(cmd, Class);
    }
}
