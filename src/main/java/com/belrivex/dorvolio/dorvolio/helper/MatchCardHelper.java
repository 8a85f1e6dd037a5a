/*
 * Fetches the current user's match card counts, stores them in shared session state, and hands the
 * card expiry time to an optional callback.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.QueryMatchCardNumBean;
import com.vidstatus.mobile.common.service.RetrofitCallback;

public class MatchCardHelper {

    public interface MatchCardCallback {
        public void onExpireTimeReceived(long time);
    }

    public static void loadMatchCardInfo(MatchCardCallback listener) {
        UserBaseAo ao = new UserBaseAo();
        ao.userId = UserStore.getUserId();
        HomeRequests.loadMatchCardNum(ao, new RetrofitCallback<QueryMatchCardNumBean>() {
            @Override
            public void onSuccess(QueryMatchCardNumBean loadAccountDetailBean) {
                // The counts land in static UserSessionState fields before the callback runs, so
                // the callback can read them; unreadCount is taken from the downloaded field.
                UserSessionState.matchCardNum = loadAccountDetailBean.matchCardNum;
                UserSessionState.unreadCount = loadAccountDetailBean.downloaded;
                UserSessionState.linkCardNum = loadAccountDetailBean.linkCardNum;

                // With a null listener the session counts are still updated.
                if (listener != null) {
                    listener.onExpireTimeReceived(loadAccountDetailBean.cardExpireTime);
                }
            }
        });
    }

}
