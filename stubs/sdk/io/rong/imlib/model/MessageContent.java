// Stand-in for the RongCloud IM SDK (io.rong.imlib, not served by the registry): the body of a
// message (subclasses such as io.rong.message.TextMessage), with the sender's user info attached.
package io.rong.imlib.model;

public abstract class MessageContent {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
