// Stand-in for the Agora RTC SDK (io.agora.rtc; the served AAR needs native libraries that do not
// run on a JVM): the constants the app passes to and reads from the engine.
package io.agora.rtc;

public class Constants {

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    public static final int USER_OFFLINE_QUIT = 0;
    public static final int USER_OFFLINE_DROPPED = 1;

    public static final int VIDEO_MIRROR_MODE_AUTO = 0;
}
