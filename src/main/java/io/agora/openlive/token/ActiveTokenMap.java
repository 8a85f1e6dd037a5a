package io.agora.openlive.token;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Channel tokens already used to join in this process, each with the uid it joined as.
 */
public class ActiveTokenMap {

    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
}
