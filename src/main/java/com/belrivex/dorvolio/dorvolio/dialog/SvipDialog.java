/*
 * Shows a non-cancelable dialog with the user's avatar and a bonus number, plus two ways out. The
 * close icon posts a goMineFragmentWithGuide EventBus event and then closes. The learn-more link
 * builds an H5 URL carrying the user's ids, token, an MD5 sign and the bonus number, then opens it
 * in a web view and closes. User data comes from UserStore.getRegister, both for the avatar at
 * init time and again for the URL at tap time. Entry is a 200 ms fade-in. dismiss fades out when
 * the dialog is showing and closes at once when it is not.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quvideo.xiaoying.common.MD5;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.common.widget.RadiusImageView;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.mine.helper.H5Urls;
import com.belrivex.dorvolio.dorvolio.mine.helper.UrlParamHelper;

import org.greenrobot.eventbus.EventBus;

public class SvipDialog extends Dialog {

    private static final int MSG_PROGRESS_UPDATE = 0x110;
    View mContentView;
    /**
     * The bonus value, shown in tv_bonus_diamonds and sent as the gold URL parameter. The
     * themeResId constructor leaves it null.
     */
    private String num;
    /**
     * Set only while the fade-out runs, so a repeated dismiss during those 200 ms is ignored.
     */
    private boolean isDismissing;

    public SvipDialog(@NonNull Context context, String num) {
        super(context);
        this.num = num;
        init();
    }

    public SvipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        mContentView =
                LayoutInflater.from(getContext()).inflate(R.layout.svip_dialog, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog. Only the two buttons or a dismiss
        // call do.
        setCancelable(false);
        final View closeTv = mContentView.findViewById(R.id.iv_close);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EventBusBaseData eventBusBaseData = new EventBusBaseData();
                // The close icon posts the event before dismissing, so subscribers receive it
                // while the exit animation is still playing.
                eventBusBaseData.KEY = EventBusBaseData.goMineFragmentWithGuide;
                EventBus.getDefault().post(eventBusBaseData);
                dismiss();
            }
        });
        // The app-info service is looked up once, during init, and reused by every later
        // learn-more tap.
        IAppInfoService iAppInfoService = ServiceLocator.getService(IAppInfoService.class);
        mContentView.findViewById(R.id.tv_learn_more_svip)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The URL is built in this order: H5 base address, then appendUserParams,
                        // then userId, uid, token, sign and appId, each followed by "&", and gold
                        // last with no trailing "&". For example, num "30" makes the URL end in
                        // "&gold=30".
                        String url = H5Urls.getSvipInviteUrl();
                        url = UrlParamHelper.appendUserParams(url);
                        RegisterBean register = UserStore.getRegister(getContext());
                        url += "&userId=" + register.userInfo.userId + "&";
                        url += "uid=" + register.userInfo.id + "&";
                        url += "token=" + register.token + "&";
                        // The sign is the uppercase MD5 of the app id joined directly to the app
                        // secret, both read from IAppInfoService.
                        url += "sign=" + MD5.md5(
                                iAppInfoService.getAppId() + iAppInfoService.getAppSecret())
                                .toUpperCase() + "&";
                        url += "appId=" + register.userInfo.appId + "&";
                        url += "gold=" + num;
                        ActivityLauncher.startNormalWebview(getContext(), url, "NO_TITLE");
                        dismiss();
                    }
                });
        // Called on the Dialog itself, which works because setContentView has already run above.
        final TextView tv = (TextView) findViewById(R.id.tv_bonus_diamonds);
        // When num is null or empty, tv_bonus_diamonds keeps the text from the layout.
        if (!TextUtils.isEmpty(num)) {
            tv.setText(num);
        }

        // user
        RadiusImageView iv = (RadiusImageView) mContentView.findViewById(R.id.iv_avatar_svip);
        UserInfoBean user = UserStore.getRegister(getContext()).userInfo;
        // The avatar is loaded only when headImg is set. Otherwise the image view keeps its layout
        // default.
        if (user.headImg != null) {
            ImageLoader.loadImage(iv, user.headImg);
        }
    }

    @Override
    public void show() {
        try {
            // Nothing happens when the dialog is already up or WindowHelper reports the host gone.
            // Exceptions are swallowed.
            if (isShowing() || WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
            alphaAnimation.setDuration(200);
            // Entry only fades the whole content view from 0 to 1 alpha over 200 ms.
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable runnable) {
        // When the dialog is not showing, the real dismiss runs and the runnable runs immediately.
        // No animation starts, so the caller is not left waiting on an end callback.
        if (!isShowing()) {
            isDismissing = false;
            SvipDialog.super.dismiss();
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
        alphaAnimation.setDuration(200);
        // Fades the content out over 200 ms. The real dismiss and the runnable wait for the fade's
        // end callback.
        mContentView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is reset before closing, so this dialog can be shown and dismissed
                // again later.
                isDismissing = false;
                SvipDialog.super.dismiss();
                if (runnable != null) {
                    runnable.run();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
