/*
 * Fans out RTC engine callbacks: the engine is given this one handler, and each callback override
 * loops over the registered EngineEventHandler list and calls the same method with the same
 * arguments. Screens join with addHandler and leave with removeHandler, and each callback reaches
 * every handler that is registered at that moment. Handlers are called one after another, so a
 * slow handler delays the ones after it.
 */
package io.agora.openlive.engine;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one handler given to the engine: every callback is passed on to each registered
 * EngineEventHandler, in the order they were added.
 */
public class ActiveTokenMap extends IRtcEngineEventHandler {

    /**
     * Copy-on-write list, so each loop walks a snapshot. A handler that removes itself or another
     * handler during a callback does not break the iteration, but the removed handler may still
     * get the callback already in progress.
     */
    private final List<EngineEventHandler> handlers = new CopyOnWriteArrayList<>();

    public void addHandler(EngineEventHandler handler) {
        // Null is ignored, and so is a handler that is already in the list, so each handler is
        // called at most once per callback.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(EngineEventHandler handler) {
        // Removing a handler that was never added, or null, leaves the list unchanged.
        handlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (EngineEventHandler handler : handlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (EngineEventHandler handler : handlers) {
            handler.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (EngineEventHandler handler : handlers) {
            handler.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (EngineEventHandler handler : handlers) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        for (EngineEventHandler handler : handlers) {
            handler.onRtcStats(stats);
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        for (EngineEventHandler handler : handlers) {
            handler.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        for (EngineEventHandler handler : handlers) {
            handler.onLocalVideoStats(stats);
        }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        for (EngineEventHandler handler : handlers) {
            handler.onRemoteVideoStats(stats);
        }
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        for (EngineEventHandler handler : handlers) {
            handler.onRemoteAudioStats(stats);
        }
    }
}
