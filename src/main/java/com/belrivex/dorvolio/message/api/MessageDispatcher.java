/*
 * Maps each incoming socket message class to a list of callbacks and turns each message into
 * app-side work. Most handlers copy fields into an EventBusBaseData tagged with a KEY constant and
 * post it on the default EventBus; some also send analytics, write UserSessionState or call
 * services. The constructor fills the map once, and callers get the callbacks for a message's
 * class through getReceivers after SocketServiceImp hands this object to the client with
 * addReceiver. Several handlers keep timestamps in UserSessionState and drop repeats that arrive
 * within a few seconds, so when messages arrive decides which ones get through.
 */
package com.belrivex.dorvolio.message.api;

import android.app.Activity;
import android.text.TextUtils;

import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.message.ResultCallback;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.message.codec.ReceiverProvider;
import com.belrivex.dorvolio.message.pojo.AcceptedForLianM;
import com.belrivex.dorvolio.message.pojo.AccountBalanceChanged;
import com.belrivex.dorvolio.message.pojo.AccountBalanceInsufficient;
import com.belrivex.dorvolio.message.pojo.AnchorStatus;
import com.belrivex.dorvolio.message.pojo.ChatResMessage;
import com.belrivex.dorvolio.message.pojo.ExitChannelMessage;
import com.belrivex.dorvolio.message.pojo.Message2019;
import com.belrivex.dorvolio.message.pojo.Message2020;
import com.belrivex.dorvolio.message.pojo.RejectedForLianM;
import com.belrivex.dorvolio.message.pojo.RequestForLianM;
import com.belrivex.dorvolio.message.pojo.SpecialEffectGift;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDispatcher implements ReceiverProvider {
    private static String TAG="SocketReceiver";

    /**
     * Holds one entry per message class, and each list built here holds a single callback. A class
     * with no entry gives null from getReceivers.
     */
    private Map<Class, List<ResultCallback>> handlers = new HashMap<>();

    /**
     * Package-private, so it is created by SocketServiceImp.init. Because put replaces, a class
     * registered by both methods would keep the later pojo handler.
     */
    MessageDispatcher() {
        registerChatHandlers();
        registerPojoHandlers();
    }

    private void registerPojoHandlers() {
        handlers.put(RequestForLianM.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((RequestForLianM) data);
                    }

                    public void handle(RequestForLianM resData) {

                        // matchEndTime is set further down only when a request passes both time
                        // checks, so a request dropped here does not restart the 2000 ms window.
                        if (System.currentTimeMillis() - UserSessionState.matchEndTime < 2000L) {
                            //距上次2007不足2秒，忽略
                            HashMap<String, String> map = new HashMap<>();
                            map.put("cname", resData.cname);
                            map.put("liveId", resData.liveId);
                            map.put("from", "IM");
                            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "message2007TimeLessThan2s", map);
                            return;
                        }
                        // Compares eventTime in milliseconds with the device clock. For example,
                        // with now at 100000, an eventTime of 80000 gives 20000 and is dropped,
                        // while 80001 gives 19999 and passes.
                        if (System.currentTimeMillis() - resData.eventTime >= 20000L) {
                            //消息发出已超过20秒，忽略
                            HashMap<String, String> map = new HashMap<>();
                            map.put("cname", resData.cname);
                            map.put("liveId", resData.liveId);
                            map.put("from", "IM");
                            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "message2007TimeMoreThan20s", map);
                            return;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("cname", resData.cname);
                        map.put("liveId", resData.liveId);
                        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "message2007FromSocket", map);
                        // The stamp is set before the screen check, so a request that ends in
                        // refuseLink still blocks the next one for 2 s.
                        UserSessionState.matchEndTime=System.currentTimeMillis();
                        Activity currentActivity = AppActivityManager.getInstance().getCurrentActivity();
                        // The match uses the activity's simple class name as a string. A
                        // LiveActivity that is destroyed or finishing counts as not present, so
                        // the request goes on to start a session.
                        if (currentActivity != null && !currentActivity.isDestroyed() && !currentActivity.isFinishing()
                                && currentActivity.getClass().getSimpleName().equals("LiveActivity")) {
                            //已在直播间，拒绝本次连麦
                            HashMap<String, String> map1 = new HashMap<>();

                            map1.put("lastLiveUId", UserSessionState.currentTopic);
                            map1.put("nowUId", resData.uid);
                            map1.put("lianmaiType", resData.lianmaiType);
                            map1.put("cname", resData.cname);
                            map1.put("liveId", resData.liveId);
                            map1.put("from", "Socket");
                            EventTracker.getInstance().onEvent("Dorvolio_Get2007IsLiveActivity", map1);
                            ServiceLocator.getService(IArgoraService.class).refuseLink(resData.userId, resData.appId);
                        }else {
                            // This second throttle lives in this dispatcher's mlastTime field, not
                            // in UserSessionState, and it guards only the path that starts a
                            // session.
                            long millis = System.currentTimeMillis() - mlastTime;
                            if (millis<2000L) {//两秒内只接一次
                                return;
                            }
                            mlastTime = System.currentTimeMillis();
                            // Stores the whole request as Gson JSON in
                            // UserSessionState.chatServerUrl before the live screen starts, so
                            // readers of that field see this request.
                            UserSessionState.chatServerUrl = new Gson().toJson(resData);

                            ServiceLocator.getService(IArgoraService.class)
                                    .startLiveFromLianMai(
                                            AppContextHolder.getContext(),
                                            resData.uid,
                                            resData.lianmaiType,
                                            "fromSocket",
                                            resData.cname,
                                            resData.liveId
                                    );

                        }
                    }
                }));

        handlers.put(AcceptedForLianM.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((AcceptedForLianM) data);
                    }

                    public void handle(AcceptedForLianM 别人呼叫的我) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("data", new Gson().toJson(别人呼叫的我));
                        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "message2008FromSocket", map);
                        // The analytics event above fires for every message, duplicates included.
                        // A message within 3000 ms of the stored matchDuration is then dropped
                        // without posting.
                        if (System.currentTimeMillis() - UserSessionState.matchDuration < 3000L) {
                            return;
                        }
                        UserSessionState.matchDuration = System.currentTimeMillis();

                        Activity currentActivity = AppActivityManager.getInstance().getCurrentActivity();
                        // Reports analytics only when the front screen is alive and is not
                        // LiveActivity. The LINKEVENT2008 event below is posted in either case.
                        if (currentActivity != null && !currentActivity.isDestroyed() && !currentActivity.isFinishing()
                                && !TextUtils.equals(currentActivity.getClass().getSimpleName(), "LiveActivity")) {
                            HashMap<String, String> map2008 = new HashMap<>();

                            map2008.put("lastLiveUId", UserSessionState.currentTopic);
                            map2008.put("nowUId", String.valueOf(别人呼叫的我.getUid()));
                            map2008.put("liveId", 别人呼叫的我.liveId);
                            map2008.put("cname", 别人呼叫的我.getCname());
                            map2008.put("from", "fromSocket");
                            map2008.put("nowActivity", currentActivity.getClass().getSimpleName());
                            EventTracker.getInstance().onEvent("get2008IsNotAtLiveActivity", map2008);
                        }

                        // Subscribers read the cname under the key channel. Numeric uid and age go
                        // in as text through String.valueOf.
                        EventBusBaseData data = new EventBusBaseData();
                        data.KEY = EventBusBaseData.LINKEVENT2008;

                        data.map = new HashMap<>();

                        data.map.put("channel", 别人呼叫的我.getCname());
                        data.map.put("liveId", 别人呼叫的我.liveId);
                        data.map.put("token", 别人呼叫的我.getToken());
                        data.map.put("uid", String.valueOf(别人呼叫的我.getUid()));
                        data.map.put("appId", 别人呼叫的我.getAppId());
                        data.map.put("headImg", 别人呼叫的我.getHeadImg());
                        data.map.put("nickname", 别人呼叫的我.getNickname());
                        data.map.put("uid", String.valueOf(别人呼叫的我.getUid()));
                        data.map.put("userId", 别人呼叫的我.getUserId());
                        data.map.put("age", String.valueOf(别人呼叫的我.getAge()));
                        data.map.put("otherUid", 别人呼叫的我.otherUid);
                        data.map.put("linkFreeTimeMills", 别人呼叫的我.linkFreeTimeMills);
                        EventBus.getDefault().post(data);
                    }
                }));
        handlers.put(RejectedForLianM.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((RejectedForLianM) data);
                    }

                    public void handle(RejectedForLianM 别人拒绝呼叫的我) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("linkUserId", 别人拒绝呼叫的我.getLinkUserId());
                        map.put("reason", String.valueOf(别人拒绝呼叫的我.getReason()));
                        map.put("cname", 别人拒绝呼叫的我.cname);
                        map.put("liveId", 别人拒绝呼叫的我.liveId);
                        // Logged before the throttle, so analytics also counts the rejections that
                        // are dropped.
                        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "message2006FromSocket", map);

                        // The window runs only from a rejection that got through. For rejections
                        // at 0, 2500 and 3100 ms, the first posts, the second is dropped, and the
                        // third posts because 3100 − 0 ≥ 3000.
                        if (System.currentTimeMillis() - UserSessionState.lastCallTime < 3000L) {
                            //两次挂电话调用时间太近，加限制
                            return;
                        }
                        UserSessionState.lastCallTime = System.currentTimeMillis();
                        EventBusBaseData data = new EventBusBaseData();
                        data.KEY = EventBusBaseData.RejectedForLianM2006;
                        data.map = new HashMap<>();

                        data.map.put("linkUserId", 别人拒绝呼叫的我.getLinkUserId());
                        data.map.put("reason", String.valueOf(别人拒绝呼叫的我.getReason()));
                        data.map.put("cname", 别人拒绝呼叫的我.cname);
                        data.map.put("liveId", 别人拒绝呼叫的我.liveId);
                        EventBus.getDefault().post(data);
                    }
                }));
        handlers.put(AnchorStatus.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((AnchorStatus) data);
                    }

                    public void handle(AnchorStatus 当前主播的状态) {
                        EventBusBaseData data = new EventBusBaseData();
                        data.KEY = EventBusBaseData.anchorStatusUpdate;

                        HashMap<String, String> map = new HashMap<>();

                        // TextUtils.isEmpty treats null like an empty string, so a status missing
                        // appId, userId or status posts nothing. id is not checked and can go in
                        // as null.
                        if (TextUtils
                                .isEmpty(当前主播的状态.appId) ||
                                TextUtils
                                        .isEmpty(当前主播的状态.userId) ||
                                TextUtils
                                        .isEmpty(当前主播的状态.status)) {
                            return;
                        }
                        map.put("appId", 当前主播的状态.appId);
                        map.put("userId", 当前主播的状态.userId);
                        map.put("status", 当前主播的状态.status);
                        map.put("id", 当前主播的状态.id);
                        data.map = map;
                        EventBus.getDefault().post(data);
                    }
                }));
        handlers.put(Message2019.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((Message2019) data);
                    }

                    public void handle(Message2019 连麦中主播状态的变化) {

                        EventBusBaseData data = new EventBusBaseData();
                        data.KEY = EventBusBaseData.message2019;
                        HashMap<String, String> map = new HashMap<>();

                        // A message with an empty or null linkAppId or linkUserId is dropped
                        // before anything is posted.
                        if (TextUtils.isEmpty(连麦中主播状态的变化.linkAppId)
                                ||
                                TextUtils.isEmpty(连麦中主播状态的变化.linkUserId)) return;
                        map.put("linkAppId", 连麦中主播状态的变化.linkAppId);
                        map.put("linkUserId", 连麦中主播状态的变化.linkUserId);
                        data.map = map;
                        EventBus.getDefault().post(data);
                    }
                }));
        handlers.put(Message2020.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((Message2020) data);
                    }

                    public void handle(Message2020 inMessage) {
                        // Unlike the other handlers, the map comes from JsonUtils.toFieldMap on
                        // the whole message rather than from keys chosen here.
                        HashMap<String, String> map = JsonUtils.toFieldMap(inMessage);
                        EventBusBaseData data = new EventBusBaseData();
                        data.map = map;
                        data.KEY = EventBusBaseData.message2020;
                        EventBus.getDefault().post(data);
                    }
                }));
        handlers.put(AccountBalanceChanged.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((AccountBalanceChanged) data);
                    }

                    public void handle(AccountBalanceChanged 账户余额变化 ) {
                        //充值后跟新用户豆豆
                        RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
                        // Only a rise in the stored gold posts AccountBalanceChanged with the gain
                        // and shows the purchase dialog. For example, stored 50 and message 80
                        // post gold=30 and show 30; a message of 40 skips both.
                        if (账户余额变化.getUserGod()-registerBean.userInfo.gold > 0L) {
                            int i = (int) (账户余额变化.getUserGod() - registerBean.userInfo.gold);
                            EventBusBaseData data = new EventBusBaseData();
                            data.KEY = EventBusBaseData.AccountBalanceChanged;
                            HashMap map = new HashMap<>();
                            map.put("gold",""+i);
                            data.map = map;
                            EventBus.getDefault().post(data);
                            ServiceLocator.getService(DorvolioService.class).showPurchaseSuccessDialog(i);
                        }
                        // The stored total is overwritten and saved whether it rose or fell.
                        // getBeanChange is then posted with no map, so it only signals that the
                        // stored value changed.
                        registerBean.userInfo.gold=账户余额变化.getUserGod();
                        UserStore.saveRegister(AppContextHolder.getContext(),registerBean);

                        EventBusBaseData data2 = new EventBusBaseData();
                        data2.KEY = EventBusBaseData.getBeanChange;
                        EventBus.getDefault().post(data2);
                    }
                }));
        handlers.put(AccountBalanceInsufficient.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((AccountBalanceInsufficient) data);
                    }

                    public void handle(AccountBalanceInsufficient 账户余额不足) {

                        // Posts an empty map; none of the message's own fields are passed on.
                        EventBusBaseData data = new EventBusBaseData();
                        data.KEY = EventBusBaseData.AccountBalanceInsufficient;
                        HashMap<String, String> map = new HashMap<>();

                        data.map = map;
                        EventBus.getDefault().post(data);
                        return;
                    }
                }));


        handlers.put(ExitChannelMessage.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((ExitChannelMessage) data);
                    }

                    public void handle(ExitChannelMessage 频道退出消息) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("data", new Gson().toJson(频道退出消息));
                        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "message2005FromSocket", map);
                        // Logged before this check, so duplicates are counted too. Exits within
                        // 3000 ms of the last one that got through are dropped.
                        if (System.currentTimeMillis() - UserSessionState.lastMatchTime < 3000L) {
                            //两次退出太靠近
                            return;
                        }
                        UserSessionState.lastMatchTime = System.currentTimeMillis();
                        EventBusBaseData data = new EventBusBaseData();
                        data.KEY = EventBusBaseData.ExitChannelMessage2005;

                        data.map = new HashMap<>();

                        // Subscribers get only cname and liveId from the exit message.
                        data.map.put("cname", 频道退出消息.getCname());
                        data.map.put("liveId", 频道退出消息.liveId);
                        EventBus.getDefault().post(data);
                    }
                }));
        handlers.put(SpecialEffectGift.class,
                toHandlerList(new ResultCallback() {

                    @Override
                    public void onResult(Object data) {
                        handle((SpecialEffectGift) data);
                    }

                    public void handle(SpecialEffectGift 特效礼物消息) {
                        EventBusBaseData data = new EventBusBaseData();
                        data.KEY = EventBusBaseData.SpecialEffectGift;
                        data.map = new HashMap<>();

                        // Subscribers read these exact key strings, so a key renamed here must be
                        // renamed where it is read. The count and id go in as text.
                        data.map.put("sendUserPic", 特效礼物消息.getSenderHeadImage());
                        data.map.put("sendUserName", 特效礼物消息.getSenderNickName());
                        data.map.put("dnickname", 特效礼物消息.getReceiverNickName());
                        data.map.put("giftCuont", String.valueOf(特效礼物消息.getGoodsNum()));
                        data.map.put("giftId", String.valueOf(特效礼物消息.getGoodsId()));
                        data.map.put("sendUserId", 特效礼物消息.getSenderUserId());
                        data.map.put("giftName", 特效礼物消息.getGoodsName());
                        EventBus.getDefault().post(data);
                    }
                }));

    }

    private void registerChatHandlers() {
        handlers.put(ChatResMessage.class, toHandlerList(new ResultCallback() {

            @Override
            public void onResult(Object data) {
                handle((ChatResMessage) data);
            }

            public void handle(ChatResMessage chatInviteMessage) {
                Logger.logWithTag(TAG,"SocketReceiver ChatResMessage: "+chatInviteMessage.toString());
                // The ChatResMessage is posted as it is, not wrapped in EventBusBaseData, so
                // subscribers receive it by its own type.
                EventBus.getDefault().post(chatInviteMessage);
            }
        }));

    }
    /**
     * Builds a mutable list holding the callbacks in argument order. Each registration in this
     * class passes one callback.
     */
    private List<ResultCallback> toHandlerList(ResultCallback... handlers) {
        if (this.handlers.get(handlers) != null) {
            return this.handlers.get(handlers);
        }

        List<ResultCallback> callbacks = new ArrayList<ResultCallback>();
        Collections.addAll(callbacks, handlers);
        return callbacks;
    }

    /**
     * Time in ms of the last RequestForLianM that went on to start a session. It starts at 0, so
     * the first such request always passes the 2 s check.
     */
    long mlastTime;

    @Override
    public boolean valid() {
        return true;
    }

    /**
     * Returns the registered list itself rather than a copy, or null for a class with no handler,
     * so callers must handle null.
     */
    @Override
    public List<ResultCallback> getReceivers(Class c) {
        return handlers.get(c);
    }
}
