package io.agora.openlive.helper;

/**
 * Told the channel to join once a call request or accept succeeds.
 */
public interface LinkListener {

    void onLinkAccepted(String token, String channel, String liveId);
}
