/*
 * Receives the result of IArgoraService.getUserInfo as four strings: DorvolioId, url, headImg and
 * vsId.
 */
package com.belrivex.service.agora;

public interface UserInfoCallback {
    void getUserInfo(String DorvolioId, String url, String headImg, String vsId);
}
