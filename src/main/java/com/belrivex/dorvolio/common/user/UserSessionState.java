package com.belrivex.dorvolio.common.user;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * State of the running session, shared by the screens, the call and the socket code.
 */
public class UserSessionState {

    /** Whether a purchase sheet or screen is open (incoming calls wait meanwhile). */
    public static boolean isVideoOn;
    public static boolean isMatchPaused;
    public static boolean isChatConnected;
    public static boolean isAudioOn;
    public static boolean isOnline;
    public static boolean isMatchEnabled;

    public static int matchCardNum;
    public static int linkCardNum;
    /** 1 once the download reward was given. */
    public static int unreadCount;
    public static int matchPrice;
    public static int selectedCardIndex;
    /** Diamonds the SVIP offer needs. */
    public static int onlineStatusCode;
    public static int pendingRequestCount;

    /** Entry-source names of the screen that led to a call or purchase. */
    public static String pendingRequestId;
    public static String currentLabel;
    /** "ok" once the user check is done. */
    public static String currentRoomId;
    public static String currentTopic;
    /** The last incoming call request, as JSON. */
    public static String chatServerUrl;
    public static String chatServerHost;
    public static String chatServerPath;
    public static String chatServerToken;
    /** Product lists (in-app and subscriptions) as JSON. */
    public static String callerId;
    public static String calleeId;

    public static long matchEndTime;
    public static long matchDuration;
    public static long lastMatchTime;
    public static long lastCallTime;
    public static long matchStartTime;
    public static long lastCallEndTime;
    public static long lastCallDuration;

    /** Online state of users by uid/vsId. */
    public static HashMap<String, String> extraParams = new HashMap<>();
    public static HashMap<String, String> sessionParams;
    public static Set<String> blockedUserIds = new HashSet<>();

    public static UserInfoBean mUserInfoBean;
    public static OnlineState onlineState;

    public static class OnlineState {
        public String userId;
        public int status;
    }
}
