/*
 * Lists the RTC engine callbacks that the engine package's ActiveTokenMap forwards, each as a
 * default no-op. A screen overrides only the ones it needs, and the dispatcher can still call
 * every method on every registered handler.
 */
package io.agora.openlive.engine;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The engine callbacks a screen can listen to; each does nothing unless overridden.
 */
public interface EngineEventHandler {

    default void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    default void onUserJoined(int uid, int elapsed) {
    }

    default void onUserOffline(int uid, int reason) {
    }

    default void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    default void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
    }

    default void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
    }

    default void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    default void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
    }

    default void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
    }
}
