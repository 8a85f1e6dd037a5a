// Stand-in for the Agora RTC SDK (io.agora.rtc; the served AAR needs native libraries that do not
// run on a JVM): a video-call engine with no media. Its calls keep the engine's state and return 0
// (or a negative error code); joining a channel calls the handler's onJoinChannelSuccess, and a
// remote peer in the same channel shows as joined (onUserJoined, onFirstRemoteVideoDecoded) or as
// gone (onUserOffline). There is no cloud here, so the peers are told to the engine through the
// stand-in hooks remotePeerJoined/remotePeerLeft (called by the replacement backend or a test).
// Callbacks are delivered on the main thread.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RtcEngine {

    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Remote peers per channel name, as told through remotePeerJoined/remotePeerLeft. */
    private static final Map<String, Set<Integer>> PEERS = new HashMap<>();

    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private int channelProfile;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean videoEnabled;
    private boolean previewing;
    private int localVideoMirrorMode;
    private String logFile;
    private VideoEncoderConfiguration videoEncoderConfiguration;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private String channel;
    private int localUid;
    private long joinedAt;
    private boolean destroyed;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * One engine per process: a second create returns the first until destroy.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("context and appId are required");
        }
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.destroyed = true;
            instance.channel = null;
            instance = null;
        }
    }

    /**
     * A plain view to show a user's video in; with no media it stays empty.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public synchronized int setChannelProfile(int profile) {
        if (destroyed) {
            return ERR_NOT_INITIALIZED;
        }
        channelProfile = profile;
        return 0;
    }

    public synchronized int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_ARGUMENT;
        }
        clientRole = role;
        return 0;
    }

    public synchronized int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public synchronized int startPreview() {
        previewing = true;
        return 0;
    }

    public synchronized int stopPreview() {
        previewing = false;
        return 0;
    }

    public synchronized int setLocalVideoMirrorMode(int mode) {
        localVideoMirrorMode = mode;
        return 0;
    }

    public synchronized int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public synchronized int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null) {
            return ERR_INVALID_ARGUMENT;
        }
        videoEncoderConfiguration = config;
        return 0;
    }

    /**
     * null unbinds the local view.
     */
    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    /**
     * A canvas with no view unbinds that user's view.
     */
    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    /**
     * Joins the channel as optionalUid (a random uid when 0). onJoinChannelSuccess follows, then one
     * onUserJoined (and onFirstRemoteVideoDecoded) per peer already in the channel.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        final int[] peers;
        final String joined;
        final int uid;
        synchronized (RtcEngine.class) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            if (channelName == null || channelName.isEmpty()) {
                return ERR_INVALID_ARGUMENT;
            }
            if (channel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            localUid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            joinedAt = SystemClock.elapsedRealtime();
            joined = channel;
            uid = localUid;
            peers = peersOf(channelName);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (handler == null || !joined.equals(channel)) {
                    return;
                }
                handler.onJoinChannelSuccess(joined, uid, elapsed());
                for (int peer : peers) {
                    announcePeer(joined, peer);
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            channel = null;
            remoteCanvases.clear();
        }
        return 0;
    }

    /**
     * Stand-in hook, not part of the real SDK: a remote user with this uid is now in the channel.
     * An engine in that channel reports it at once; one that joins later reports it on joining.
     */
    public static void remotePeerJoined(final String channelName, final int uid) {
        final RtcEngine engine;
        synchronized (RtcEngine.class) {
            Set<Integer> peers = PEERS.get(channelName);
            if (peers == null) {
                peers = new LinkedHashSet<>();
                PEERS.put(channelName, peers);
            }
            if (!peers.add(uid)) {
                return;
            }
            engine = instance;
        }
        if (engine != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    engine.announcePeer(channelName, uid);
                }
            });
        }
    }

    /**
     * Stand-in hook, not part of the real SDK: the remote user left the channel (reason is
     * Constants.USER_OFFLINE_QUIT or USER_OFFLINE_DROPPED).
     */
    public static void remotePeerLeft(final String channelName, final int uid, final int reason) {
        final RtcEngine engine;
        synchronized (RtcEngine.class) {
            Set<Integer> peers = PEERS.get(channelName);
            if (peers == null || !peers.remove(uid)) {
                return;
            }
            if (peers.isEmpty()) {
                PEERS.remove(channelName);
            }
            engine = instance;
        }
        if (engine != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (engine.handler != null && channelName.equals(engine.channel)) {
                        engine.remoteCanvases.remove(uid);
                        engine.handler.onUserOffline(uid, reason);
                    }
                }
            });
        }
    }

    private static int[] peersOf(String channelName) {
        Set<Integer> peers = PEERS.get(channelName);
        if (peers == null) {
            return new int[0];
        }
        int[] result = new int[peers.size()];
        int i = 0;
        for (int peer : peers) {
            result[i++] = peer;
        }
        return result;
    }

    /**
     * Runs on the main thread: a peer of the joined channel (other than ourselves) is reported,
     * with its first video frame in the size this engine encodes at.
     */
    private void announcePeer(String channelName, int uid) {
        if (handler == null || !channelName.equals(channel) || uid == localUid) {
            return;
        }
        handler.onUserJoined(uid, elapsed());
        int width = 0;
        int height = 0;
        if (videoEncoderConfiguration != null && videoEncoderConfiguration.dimensions != null) {
            width = videoEncoderConfiguration.dimensions.width;
            height = videoEncoderConfiguration.dimensions.height;
        }
        handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed());
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }
}
