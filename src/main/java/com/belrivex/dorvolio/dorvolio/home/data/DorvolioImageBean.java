/*
 * Serializable holder pairing an image string with an app id, a user id and a nickname.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class DorvolioImageBean implements Serializable {
    public String angleAppId;
    public String angleUserId;
    public String nickName;//昵称
    public String image;
}
