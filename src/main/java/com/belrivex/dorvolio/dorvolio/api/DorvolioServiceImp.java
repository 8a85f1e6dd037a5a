/*
 * Implements DorvolioService by turning calls from other modules into app actions: launching
 * screens through ActivityLauncher, building dialogs, reading remote config, sending network
 * requests and updating the shared counters in UserSessionState. Several methods look up the
 * foreground activity from AppActivityManager and return silently when it is null, destroyed or
 * finishing. Numeric config strings from AppConfigs are parsed with hard-coded fallbacks when
 * parsing fails. The robot methods combine a local DBService count, a config threshold and a
 * random draw to decide whether to report an event or start a robot live session. The only
 * instance state is a cached video player.
 */
package com.belrivex.dorvolio.dorvolio.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.ixnoria.live.player.core.VideoPlayer;
import com.ixnoria.live.player.api.DefaultVideoPlayerFactory;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.agora.UserInfoCallback;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.db.DBService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.Callback;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.PermissionNames;
import com.belrivex.dorvolio.common.util.ThreadUtils;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.dialog.AnchorEvaluateDialog;
import com.belrivex.dorvolio.dorvolio.dialog.BuyBeanSuccessDialog;
import com.belrivex.dorvolio.dorvolio.dialog.DiamondPurchaseDialog;
import com.belrivex.dorvolio.dorvolio.dialog.PurchaseSuccessDialog;
import com.belrivex.dorvolio.dorvolio.dialog.RandomPopularDialog;
import com.belrivex.dorvolio.dorvolio.dialog.VipAndFreeCardDialog;
import com.belrivex.dorvolio.dorvolio.dialog.VipDialog;
import com.belrivex.dorvolio.dorvolio.helper.AccountRefresher;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.helper.PopupHelper;
import com.belrivex.dorvolio.dorvolio.home.RandomFinishActivity;
import com.belrivex.dorvolio.dorvolio.home.ReportAllActivity;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.AnchorShowItem;
import com.belrivex.dorvolio.dorvolio.home.data.QueryMatchCardNumBean;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioAppEventInformAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEditAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.dorvolio.network.NetworkApi;
import com.belrivex.dorvolio.dorvolio.network.data.AnchorAppraisalAo;
import com.belrivex.dorvolio.dorvolio.network.data.VsUserAo;
import com.belrivex.dorvolio.dorvolio.permission.PermissionRequest;
import com.belrivex.dorvolio.dorvolio.permission.XYPermissionProxyFragment;
import com.belrivex.dorvolio.dorvolio.widget.OfflineGuideView;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class DorvolioServiceImp implements DorvolioService, Serializable {
    /**
     * Player handed out by getIjkPlayer; kept across calls and rebuilt only when null or reporting
     * itself released.
     */
    private VideoPlayer mVideoPlayer;

    @Override
    public void startVipActivity() {
        ActivityLauncher.startVipActivity();
    }

    @Override
    public void startOfflineGuideView(List<String[]> recommendAnchorItem, DialogInterface.OnDismissListener listener) {
        // Each String[] is read by position: 0 vsid, 1 appId, 2 headImg, 3 nickName, 4 age, 5
        // price; a non-numeric age or price throws NumberFormatException, and fewer than six
        // entries throws ArrayIndexOutOfBoundsException.
        List<AnchorShowItem> myList = new ArrayList<>();
        for (String[] itemStringArray:recommendAnchorItem){
            AnchorShowItem item = new AnchorShowItem();
            item.setVsid(itemStringArray[0]);
            item.setAppId(itemStringArray[1]);
            item.setHeadImg(itemStringArray[2]);
            item.setNickName(itemStringArray[3]);
            item.setAge(Integer.parseInt(itemStringArray[4]));
            item.setPrice(Integer.parseInt(itemStringArray[5]));
            myList.add(item);
        }
        OfflineGuideView offlineGuideView = new OfflineGuideView(myList);
        offlineGuideView.setOnDismissListener(listener);
        // The guide is shown only on a live AppCompatActivity, because it needs a support
        // FragmentManager; in every other case the method returns without showing it, so the
        // dismiss listener is never called.
        if (AppActivityManager.getInstance().getCurrentActivity ()!=null&&!AppActivityManager.getInstance().getCurrentActivity ().isDestroyed()&&!AppActivityManager.getInstance().getCurrentActivity ().isFinishing()){
            Activity activity = AppActivityManager.getInstance().getCurrentActivity ();
            if (activity instanceof AppCompatActivity){
                offlineGuideView.show(((AppCompatActivity)activity).getSupportFragmentManager(),"");
            }else {
                return;
            }
        }else {
            return;
        }
    }

    @Override
    public void startFeedbackActivity(int feedbackType) {
        ActivityLauncher.startFeedbackActivity (feedbackType);
    }

    @Override
    public void showFriendPopWindow(View unReadMessageView) {
        PopupHelper.showFriendPopWindow (unReadMessageView);
    }

    @Override
    public void startHomeActivity(Context context, int type) {
        ActivityLauncher.startHomeActivity (context,type);
    }

    @Override
    public void goPlayerActivity(Activity context, String vinfo) {
        ActivityLauncher.openPlayerByUrl (context,vinfo);
    }

    /**
     * True only when EasyPermissions reports every permission in PermissionNames.STORAGE as
     * granted.
     */
    private boolean hasStoragePermission(Activity activity) {
        return EasyPermissions.hasPermissions(activity, PermissionNames.STORAGE);
    }

    /**
     * Requests storage permissions by adding XYPermissionProxyFragment over android.R.id.content;
     * commitNowAllowingStateLoss attaches it at once even after state was saved, and the cast
     * throws ClassCastException if the activity is not a FragmentActivity.
     */
    @AfterPermissionGranted(123)
    private void storagePermissionTask(Activity activity) {
        XYPermissionProxyFragment proxyFragment = XYPermissionProxyFragment.newInstance(
                new PermissionRequest(PermissionNames.STORAGE, 123, "FillUserInfo", 1002), new XYPermissionProxyFragment.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode,
                                                     @NonNull List<String> perms) {

                    }

                    @Override
                    public void onPermissionsDenied(int requestCode,
                                                    @NonNull List<String> perms) {
                    }

                });
        ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, proxyFragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void startWebView(Context context, String url, String title) {
        ActivityLauncher.startNormalWebview (context,url,title);
    }

    @Override
    public void startPersonalPage(Context context, String vsid, String vsAppId,boolean fromRandom, String simpleUserInfo) {
        // vsAppId is not forwarded; the launcher always receives the source tag "IM".
        ActivityLauncher.startPersonalActivity (context,vsid,fromRandom,simpleUserInfo, "IM");
    }

    @Override
    public void getAccountDetail(boolean showDialog) {
        // With a flag, refreshes the VIP account and lets the refresher decide whether to show a
        // dialog; the overload below refreshes the plain account with a null argument.
        AccountRefresher.refreshVipAccount (showDialog);
    }

    @Override
    public void getAccountDetail() {
        AccountRefresher.refreshAccount (null);
    }

    @Override
    public void startPurchaseActivity(Context context, String purchaseId, int entrance) {
        // The passed context is ignored; the screen is launched from the foreground activity, and
        // only when that activity is still alive.
        if (AppActivityManager.getInstance().getCurrentActivity () != null && !AppActivityManager.getInstance().getCurrentActivity ().isDestroyed() && !AppActivityManager.getInstance().getCurrentActivity ().isFinishing()){
            ActivityLauncher.startPurchaseActivity (AppActivityManager.getInstance().getCurrentActivity (), purchaseId,entrance);
        }else {
            return;
        }
    }

    @Override
    public String getAppConfigByKey(String configKey) {
        return AppConfigs.getConfigValue (configKey);
    }

    @Override
    public Dialog getVipDialog(Activity context, int type, DialogInterface.OnDismissListener dismissListener) {
        // The dialog is built but not shown; the caller owns showing it, and a null listener is
        // simply not attached.
        VipDialog vipDialog = new VipDialog (context,type);
        if (dismissListener != null){
           vipDialog.setOnDismissListener (dismissListener);
        }
        return vipDialog;
    }

    @Override
    public Dialog getDiamondDialog(Context context,DialogInterface.OnDismissListener onDismissListener) {
        DiamondPurchaseDialog diamondPurchaseDialog = new DiamondPurchaseDialog (context);
        if (onDismissListener!=null){
            diamondPurchaseDialog.setOnDismissListener (onDismissListener);
        }
        return diamondPurchaseDialog;
    }

    @Override
    public void startNormalWebview(Context context, String is_anchor, String transparent) {
        ActivityLauncher.startNormalWebview (context, is_anchor, transparent);
    }

    @Override
    public void anchorAppraisal(int type, String userAppId, String userUid, String anchorAppId, String anchorUid, String liveId, int score) {
        // Copies every argument into the request object; only success is handled, by a toast, so a
        // failed submit gives the user no feedback here.
        AnchorAppraisalAo ao = new AnchorAppraisalAo ();
        ao.type = type;
        ao.liveId =liveId;
        ao.userAppId = userAppId;
        ao.userUid = userUid;
        ao.anchorAppId = anchorAppId;
        ao.anchorUid = anchorUid;
        ao.score = score;
        HomeRequests.submitAnchorAppraisal (ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.show ("Evaluation success!");
            }
        });
    }

    @Override
    public boolean hasCAMERA_AND_AUDIOPermission(Activity activity) {
        return EasyPermissions.hasPermissions(activity, PermissionNames.CAMERA_AND_AUDIO);
    }

    @Override
    @AfterPermissionGranted(123)
    public void handlerCAMERA_AND_AUDIOTask(Activity activity) {
        // Same proxy-fragment request as the storage task but for camera and audio, sharing
        // request code 123 and the same tag, so results cannot be told apart by code alone.
        XYPermissionProxyFragment proxyFragment = XYPermissionProxyFragment.newInstance(
                new PermissionRequest (PermissionNames.CAMERA_AND_AUDIO, 123, "FillUserInfo", 1002), new XYPermissionProxyFragment.PermissionCallback () {
                    @Override
                    public void onPermissionsGranted(int requestCode,
                                                     @NonNull List<String> perms) {

                    }

                    @Override
                    public void onPermissionsDenied(int requestCode,
                                                    @NonNull List<String> perms) {
                    }

                });
        ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, proxyFragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public String getMatchPrice() {
        // Returns the raw "matchPrice" config string unparsed, possibly null.
        return AppConfigs.getConfigValue ("matchPrice");
    }

    @Override
    public Object getIjkPlayer() {
        // Lazily builds the player with factory arguments (0, 0) and initializes it with the
        // application context, so one player is reused until it reports itself released.
        if (mVideoPlayer == null||mVideoPlayer.hasRealease()) {
            mVideoPlayer = new DefaultVideoPlayerFactory().create(0, 0);
            mVideoPlayer.init(AppContextHolder.getContext(), true);
        }
        return mVideoPlayer;
    }

    @Override
    public void startGoRandomFinishActivity(String vsId, String vsAppId, Activity activity,HashMap<String,String> careMeRandomVideoItem,boolean showVipDialog,Callback callback) {
        // The consumer side of the request comes from the stored registration, so a registered
        // user must exist; otherwise reading userInfo throws before the request is sent.
        DorvolioEditAo ao = new DorvolioEditAo();
        ao.userId = vsId;
        ao.appId = vsAppId;
        ao.consumerAppId = AppConfig.getAppId ();
        ao.consumerUserId = UserStore.getRegister (AppContextHolder.getContext ()).userInfo.userId;
        ao.token = UserStore.getRegister (AppContextHolder.getContext ()).token;
        MineApi.getGoddessDetail(ao, new RetrofitCallback<DorvolioGoddessDetail>() {
            @Override
            public void onSuccess(DorvolioGoddessDetail item) {
                // The activity may have gone away while the request was in flight; in that case,
                // or with a null body, nothing is launched and callback.onFinished is not called.
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                if (item ==null){
                    return;
                }
                // A non-empty "randomVideo" entry replaces the secrets with one entry pairing that
                // video with headImg, or cover when headImg is empty; a map without it clears the
                // secrets; a null map leaves them as returned.
                if (careMeRandomVideoItem!=null&&!TextUtils.isEmpty (careMeRandomVideoItem.get ("randomVideo"))){
                    ArrayList<DorvolioSecretPicBean> secrets = new ArrayList<> ();
                    DorvolioSecretPicBean dorvolioSecretPicBean = new DorvolioSecretPicBean ();
                    if (!TextUtils.isEmpty (item.getHeadImg ())){
                        dorvolioSecretPicBean.url =item.getHeadImg ();
                    }else {
                        dorvolioSecretPicBean.url = item.getCover ();
                    }

                    dorvolioSecretPicBean.videoAddress = careMeRandomVideoItem.get ("randomVideo");
                    secrets.add (dorvolioSecretPicBean);
                    item.setSecrets (secrets);
                }else if(careMeRandomVideoItem !=null){
                    item.setSecrets (null);
                }
                // The pending id is set before launch so the result with request code 100 can be
                // matched to this screen; the item travels as Gson JSON under "myItem".
                UserSessionState.pendingRequestId = "RandomFinishActivity";
                Intent intent = new Intent(activity, RandomFinishActivity.class);
                String jsonString = new Gson().toJson(item);
                intent.putExtra("myItem",jsonString);
                intent.putExtra("needShowVipDialog",showVipDialog);
                activity.startActivityForResult(intent,100);
                callback.onFinished ();
            }

        });
    }

    @Override
    public Dialog getBeVipAndFreeCardDialog(int freeCard) {
        return new VipAndFreeCardDialog (AppActivityManager.getInstance ().getCurrentActivity (),freeCard);
    }

    @Override
    public Dialog getRandomToPopularDialog(Activity activity) {
        return new RandomPopularDialog (activity);
    }

    @Override
    public boolean needShowRandomTopPopularDialog() {
        // Threshold defaults to 1 when the config is missing or non-numeric; e.g. config "3" with
        // a stored count of 2 returns true, with 4 returns false.
        int date = 1 ;
        String date2 =  ServiceLocator.getService (DorvolioService.class).getAppConfigByKey ("random_to_popular_times");
        Logger.logWithTag ("OkHttpResult","random_to_popular_times  "+date2);
        try {
            date = Integer.parseInt(date2);
        }catch (Exception e){
        }
        // The stored daily count defaults to 1, so with no stored value and the default threshold
        // the result is true.
        return PrefUtils.getInt (AppContextHolder.getContext (), PreferenceKeys.everyDayShowRandomPopularTimeKey,1)<=date;
    }

    @Override
    public int getFreecardlinkPrice() {
        String date2 =  getAppConfigByKey ("freecardlinkPrice");
        // Falls back to 300 when the config is missing or non-numeric; e.g. "500" yields 500,
        // "abc" yields 300.
        int date = 300;
        try {
            date = Integer.parseInt(date2);
        }catch (Exception e){
        }
        return date;
    }

    @Override
    public void queryMatchCardNum() {
        UserBaseAo ao = new UserBaseAo();
        ao.userId = UserStore.getUserId();
        HomeRequests.loadMatchCardNum(ao, new RetrofitCallback<QueryMatchCardNumBean>() {
            @Override
            public void onSuccess(QueryMatchCardNumBean item) {
                // Assumes a non-null response body; link cards are the sum of link and mix cards,
                // e.g. 0 link and 2 mix gives 2, and only a sum of 0 posts refreshFreeLinkState.
                UserSessionState.matchCardNum = item.matchCardNum;
                UserSessionState.unreadCount = item.downloaded;
                UserSessionState.linkCardNum = item.linkCardNum+item.mixCardNum;
                if (UserSessionState.linkCardNum==0){
                    EventBusBaseData eventBusBaseData = new EventBusBaseData();
                    eventBusBaseData.KEY = EventBusBaseData.refreshFreeLinkState;
                    EventBus.getDefault().post(eventBusBaseData);
                }
            }
        });
    }

    @Override
    public void setUserFreeCard(int price) {
        // Sets isOnline only when the user is VIP, holds at least one link card and the price does
        // not exceed the free-card price; e.g. price 300 with the default limit 300 qualifies. It
        // is never reset to false here.
        if (UserStore.isVip ()&&UserSessionState.linkCardNum>0&&price<=ServiceLocator.getService (DorvolioService.class).getFreecardlinkPrice()){
            UserSessionState.isOnline = true;
        }
    }

    @Override
    public void robotAEvent(String randomVsId) {
        // Skips ids already recorded in the robot AB table, and VIP users with more than 200 gold.
        if (ServiceLocator.getService (DBService.class).isRobotABBean(randomVsId)){
            return;
        }
        if (UserStore.isVip ()&&UserStore.getGold ()>200){
            return;
        }
        int hadLinkRobotNum = ServiceLocator.getService (DBService.class).queryRobotLinkBeanNum(randomVsId);
        String probaba =  AppConfigs.getConfigValue ("robotGMessage");
        int probabaNum = 100;
        int probabability = 0;
        try {
            // The draw is 0 to 99 and is taken before parsing, so a bad config keeps the default
            // 100 and every draw passes; config "30" passes draws 0 to 30, 31 in 100.
            probabability = new Random().nextInt(100);
            probabaNum = Integer.parseInt(probaba);
        }catch (Exception e){
        }
        if (probabability<=probabaNum){
            // On receiving the ids, records anchorUserId in the robot AB table, then reports a
            // "link_exactly_G" event whose extra is JSON holding the robot app id and uid.
            ServiceLocator.getService(IArgoraService.class).getUserInfo (randomVsId, new UserInfoCallback() {
                    @Override
                    public void getUserInfo(String randomAppId, String randomUserId, String anchorAppId, String anchorUserId) {
                        RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
                        UserInfoBean userInfo = registerBean.userInfo;
                        DorvolioAppEventInformAo appEventInformAo = new DorvolioAppEventInformAo ();
                        appEventInformAo.appId = userInfo.appId;
                        appEventInformAo.userId = registerBean.userInfo.userId;
                        appEventInformAo.event = "link_exactly_G";
                        HashMap<String,String> map = new HashMap<>();
                        map.put ("robotAppId",anchorAppId);
                        map.put ("robotUid",anchorUserId);
                        appEventInformAo.extra = new Gson().toJson (map);
                        ServiceLocator.getService (DBService.class).inserRobotABBean (anchorUserId);
                        MineApi.reportAppEvent(appEventInformAo, new RetrofitCallback<Object>() {
                            @Override
                            public void onSuccess(Object object) {

                            }
                        });
                    }
                });
            }
        }

    @Override
    public void robotACallFromStatusAndSelfCall(String userIdStr) {
        // VIP users with 200 gold or more are skipped; note the boundary is inclusive here, unlike
        // robotAEvent.
        if (UserStore.isVip ()&&UserStore.getGold ()>=200){
            return;
        }
        // Caps robot calls per user: with the default limit 2, a user already linked twice returns
        // here.
        int hadLinkRobotNum = ServiceLocator.getService (DBService.class).queryRobotLinkBeanNum(userIdStr);
        String maxLink =  AppConfigs.getConfigValue ("robotAcallNum");
        int maxLinkNum = 2;
        try {
            maxLinkNum = Integer.parseInt(maxLink);
        }catch (Exception e){
        }
        if (hadLinkRobotNum>=maxLinkNum){
            return;
        }
        int probabaNum = 80;
        int probabability = 0;
        String probaba =  AppConfigs.getConfigValue ("robotACallFromStatusAndSelfCall");
        try {
            // Proceeds when the 0 to 99 draw is at most the threshold; the default 80 passes 81
            // draws in 100.
            probabability = new Random().nextInt(100);
            probabaNum = Integer.parseInt(probaba);
        }catch (Exception e){
        }
        if (probabability>probabaNum){
            return;
        }
        goLiveActivityByARobot(userIdStr);
    }

    @Override
    public Dialog getBuyBeanSuccessDialogNormal(int type) {
        return new BuyBeanSuccessDialog (AppActivityManager.getInstance ().getCurrentActivity (),type);
    }

    @Override
    public void showPurchaseSuccessDialog(int purchaseSuccess) {
        // After 2 s, shows the dialog on the foreground activity if it is a BaseActivity or one of
        // two named activities; otherwise the same runnable reposts itself every 2 s until one
        // appears.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {

                Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                if (activity!=null&&( activity instanceof BaseActivity ||activity.getLocalClassName ().equals ("io.agora.openlive.activities.LiveActivity")||activity.getLocalClassName ().equals ("io.rong.imkit.rongim.ConversationActivity"))){
                    try {
                        if (activity ==null
                                || activity.isDestroyed ()
                                || activity.isFinishing ()) {
                            ThreadUtils.postDelayed(this, 2 * 1000);
                            return;
                        }
                        // Assumes any matching activity is an AppCompatActivity; a failed cast or
                        // show is caught and ends the retries.
                        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                        Dialog purchaseSuccessDialog = new PurchaseSuccessDialog(appCompatActivity,purchaseSuccess);
                        purchaseSuccessDialog.show ();
                    }catch (Exception e){
                        return;
                    }
                } else {
                    ThreadUtils.postDelayed(this, 2 * 1000);
                }
            }
        }, 2 * 1000);
    }

    /**
     * 与Robot有关的操作
     */
    private void goLiveActivityByARobot(String anchroVsId) {
        // On success, records the link first, which raises the count checked by
        // robotACallFromStatusAndSelfCall, then starts the robot live session with the user's
        // private video and head image; a failed query starts nothing.
        VsUserAo userAo = new VsUserAo ();
        userAo.vsId = anchroVsId;
        NetworkApi.queryUserInfo(userAo, new RetrofitCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                ServiceLocator.getService (DBService.class).insertRobotLinkBean (anchroVsId);
                ServiceLocator.getService(IArgoraService.class).startLiveFromRobot(AppContextHolder.getContext(), anchroVsId, userInfoBean.privateVideoUrl,userInfoBean.headImg,false,"","","");
            }
        });
    }

    @Override
    public void showAnchorEvaluateDialog(String userId, String vsAppId, String vsId, String liveId, String headImg, String nickName, String age, DialogInterface.OnDismissListener onDismissListener) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        android.os.Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 1 s, builds a minimal detail from the arguments and shows the evaluation
                // dialog on a live AppCompatActivity; a non-numeric age throws inside the try, and
                // the dialog is then skipped.
                if (null != AppActivityManager.getInstance().getCurrentActivity()
                        && !AppActivityManager.getInstance().getCurrentActivity().isDestroyed()
                        && !AppActivityManager.getInstance().getCurrentActivity().isFinishing()) {
                    Activity currentActivity = AppActivityManager.getInstance().getCurrentActivity();
                    if (currentActivity instanceof AppCompatActivity) {
                        try {
                            final AppCompatActivity lastActivity = (AppCompatActivity) currentActivity;
                            DorvolioGoddessDetail item = new DorvolioGoddessDetail();
                            item.appId = vsAppId;
                            item.vsId = vsId;
                            item.setNickName(nickName);
                            item.setAge(Integer.parseInt(age));
                            item.setUserId(userId);
                            item.setHeadImg(headImg);
                            AnchorEvaluateDialog evaluateDialog = new AnchorEvaluateDialog(lastActivity, item, liveId);
                            evaluateDialog.setOnDismissListener (onDismissListener);
                            evaluateDialog.show();
                        } catch (Exception e) {
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
        },1000);
    }

    @Override
    public void goReportActivity(String vsId, String userId) {
        // With no foreground activity the report screen is not opened and nothing is signalled to
        // the caller.
        Activity activity  = AppActivityManager.getInstance ().getCurrentActivity ();
        if (activity!=null){
            Intent intent = new Intent(activity, ReportAllActivity.class);
            intent.putExtra("vsId", vsId);
            intent.putExtra("userId", userId);
            activity.startActivity(intent);
        }
    }
}
