/*
 * Serializable pair of a game page URL and a logo URL.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class GameBean implements Serializable {
    public String gameUrl;// 游戏url
    public String picUrl;// 游戏logo url
}
