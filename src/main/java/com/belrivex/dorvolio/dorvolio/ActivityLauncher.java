package com.belrivex.dorvolio.dorvolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.dorvolio.home.FeedbackActivity;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.login.LoginActivity;
import com.belrivex.dorvolio.dorvolio.mine.PersonalActivity;
import com.belrivex.dorvolio.dorvolio.mine.PhoneBindingActivity;
import com.belrivex.dorvolio.dorvolio.mine.PlayerActivity;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.dorvolio.mine.edit.EditUserInfoActivity;
import com.belrivex.dorvolio.dorvolio.purchase.PurchaseActivity;
import com.belrivex.dorvolio.dorvolio.vip.SecretPicturePagerActivity;
import com.belrivex.dorvolio.dorvolio.vip.VipActivity;
import com.belrivex.dorvolio.dorvolio.vip.VipCenterActivity;
import com.dynamicload.framework.util.AppContextHolder;

import java.util.ArrayList;

/**
 * Opens the app's screens with the extras each screen reads. The calls without a context start from
 * the current activity, or from the application context in a new task when none is showing.
 */
public class ActivityLauncher {

    /**
     * Home after a login or at start. A registration without a token is no login: the login screen
     * opens instead.
     */
    public static void startHomeByLogin(Activity activity, RegisterBean registerBean) {
        if (registerBean == null || TextUtils.isEmpty(registerBean.token)) {
            logoutToLogin(activity);
            return;
        }
        start(activity, new Intent(activity, HomeActivity.class));
    }

    /**
     * Home with the "from" extra (1001 opens the message tab).
     */
    public static void startHomeActivity(Context context, int from) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("from", from);
        start(context, intent);
    }

    /**
     * The login screen as the only screen of a new task; every other screen closes.
     */
    public static void logoutToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * A web page; the title "NO_TITLE" hides the title bar.
     */
    public static void startNormalWebview(Context context, String url, String title) {
        Intent intent = new Intent(context, CommonWebPage.class);
        intent.putExtra(CommonWebPage.WEBVIEW_URL, url);
        intent.putExtra(CommonWebPage.WEBVIEW_TITLE, title);
        start(context, intent);
    }

    public static void startPersonalActivity(Context context, String userId, boolean canEdit, String targetAppId, String from) {
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("targetAppId", targetAppId);
        intent.putExtra("from", from);
        start(context, intent);
    }

    public static void startVipActivity() {
        start(VipActivity.class);
    }

    public static void startVipCenterActivity() {
        start(VipCenterActivity.class);
    }

    public static void startPurchaseActivity(Context context, String anchorUserId, int from) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra("anchorUserId", anchorUserId);
        intent.putExtra("from", from);
        start(context, intent);
    }

    public static void startFeedbackActivity(int from) {
        Context context = currentContext();
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("from", from);
        start(context, intent);
    }

    public static void startPhoneBindingActivity() {
        start(PhoneBindingActivity.class);
    }

    public static void startEditUserInfoActivity(Activity activity) {
        start(activity, new Intent(activity, EditUserInfoActivity.class));
    }

    /**
     * The picture pager on the picture at position. The detail travels as JSON; appId, userId,
     * category, nickname and vsId are in it or not read by the pager.
     */
    public static void startPhotoListActivity(Activity activity, DorvolioGoddessDetail detail, ArrayList<DorvolioSecretPicBean> pictures,
                                              int position, String title, String appId, String userId, String userCategory,
                                              String nickName, String from, String vsId) {
        Intent intent = new Intent(activity, SecretPicturePagerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("mDetail", JsonUtils.toJson(detail));
        intent.putExtra("secrets", pictures);
        start(activity, intent);
    }

    public static void openPlayerByUrl(Activity activity, String videoUrl) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        start(activity, intent);
    }

    private static Context currentContext() {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        return activity != null ? activity : AppContextHolder.getContext();
    }

    private static void start(Class<? extends Activity> screen) {
        Context context = currentContext();
        start(context, new Intent(context, screen));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
