/*
 * Receives the result of IArgoraService.getUserId as a url paired with a DorvolioId.
 */
package com.belrivex.service.agora;

public interface UserIdCallback {
    void getUserId(String url, String DorvolioId);
}
