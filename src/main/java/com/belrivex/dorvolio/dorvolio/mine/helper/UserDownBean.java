/*
 * A serializable holder of strings for a device and a related app id, id, name and user id, with
 * no behaviour of its own.
 */
package com.belrivex.dorvolio.dorvolio.mine.helper;

import java.io.Serializable;

public class UserDownBean implements Serializable {

    public String device;
    public String relatedAppId;
    public String relatedId;
    public String relatedName;
    public String relatedUserId;
}
