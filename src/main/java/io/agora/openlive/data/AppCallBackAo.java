package io.agora.openlive.data;

import java.io.Serializable;

/**
 * Reports a channel event of this user: eventType "1" joined, "2" left.
 */
public class AppCallBackAo implements Serializable {

    public String userId;

    public String cname;

    public String uid;

    public String eventType;
}
