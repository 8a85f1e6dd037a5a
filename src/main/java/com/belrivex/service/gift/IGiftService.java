/*
 * Gift display operations resolved through ServiceLocator.
 */
package com.belrivex.service.gift;

import android.view.View;

import com.belrivex.service.locator.ServiceImplName;
import com.belrivex.service.locator.ServiceLocator;

import java.io.Serializable;

@ServiceImplName(ServiceLocator.giftServiceClass)
public interface IGiftService extends Serializable {
    public void showEffectGift(View root, GiftFileInfo fileInfo);

    /**
     * uId and uid are separate parameters that differ only in case, so callers must keep their
     * positions straight.
     */
    public void showGiftView(String vsId, String uId, String agoraChannelID, String nickName, String avatar, String uid);
}
