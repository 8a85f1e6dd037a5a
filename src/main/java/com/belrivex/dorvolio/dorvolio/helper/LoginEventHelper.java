/*
 * Reports a login to Branch as the standard LOGIN event, tagged with the stored user's id, source
 * channel, saved device id and VIP status. logAmount takes an amount and currency but does
 * nothing.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.dorvolio.common.user.UserStore;
import com.dynamicload.framework.context.AppContextHolder;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

public class LoginEventHelper {

    //登录成功数
    public static void reportLoginEvent() {
        // Needs a stored registration with a non-null userInfo, because each of the three
        // getRegister reads dereferences userInfo.
        BranchEvent branchUniversalObject = new BranchEvent(BRANCH_STANDARD_EVENT.LOGIN)
                .addCustomDataProperty("UserId", "" + UserStore.getRegister(AppContextHolder.getContext()).userInfo.id)
                .addCustomDataProperty("Channel", UserStore.getRegister(AppContextHolder.getContext()).userInfo.source)
                .addCustomDataProperty("device", String.valueOf(PrefUtils.get(AppContextHolder.getContext(), "device_id", "")))
                .addCustomDataProperty("vipStatus", String.valueOf(UserStore.getRegister(AppContextHolder.getContext()).userInfo.vipStatus));

        branchUniversalObject.logEvent(AppContextHolder.getContext());
    }

    public static void logAmount(Double amount, String currency) {
        // 不做任何处理
    }
}
