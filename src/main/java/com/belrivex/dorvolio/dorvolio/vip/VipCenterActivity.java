/*
 * Shows the signed-in user's VIP membership page: avatar, name, VIP expiry date, current and next
 * level icons, an experience bar, and a colour theme chosen by level. After the base class injects
 * the layout, afterInject binds the views and calls loadUserData. loadUserData reads the stored
 * registration and fires two independent asynchronous requests, one for account details and one
 * for the user level. Each callback fills its own part of the screen, so the two can finish in
 * either order. The renew button opens the VIP purchase screen and records where the purchase came
 * from in shared static fields.
 */
package com.belrivex.dorvolio.dorvolio.vip;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.PayFromSource;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.AccountAo;
import com.belrivex.dorvolio.common.user.AccountDetail;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserLevelBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.LayoutDirectionUtils;
import com.belrivex.dorvolio.common.util.LevelIconHelper;
import com.belrivex.dorvolio.common.widget.RadiusImageView;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.network.NetworkApi;
import com.belrivex.dorvolio.dorvolio.network.data.QueryLevelAo;
import com.belrivex.dorvolio.dorvolio.purchase.data.AccountApi;
import com.vidstatus.mobile.common.service.RetrofitCallback;

/**
 * VIP会员中心 activity
 */
public class VipCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Copied from the stored user info at the end of loadUserData.
     */
    private String avatarUrl;
    private String nickname;
    private TextView tvName;
    private TextView tvDueDate;
    private TextView tvRenew;
    private ImageView ivBack;
    /**
     * Set from UserStore in loadUserData. The account-detail callback reloads its own copy instead
     * of using this field.
     */
    private RegisterBean registerBean;
    private UserInfoBean userInfo;
    private RadiusImageView iv_avatar;
    /**
     * Expiry text from the latest account-detail response. It stays null until that request
     * succeeds.
     */
    private String vipExpire;
    private ImageView mIvLevel;
    private View viewLineLeft;
    private ImageView ivLevel1;
    private ImageView ivLevel2;
    private TextView tvExp;
    private TextView tvReachLv;
    private View viewLine;
    private View viewDot;
    private ImageView ivBgTop;
    /**
     * Highest grade handled. At this grade the next-level icon is hidden, the experience bar is
     * drawn full width and the experience text is removed.
     */
    private static final int MAX_GRADE = 10;

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the bound back arrow and renew button; clicks on
        // any other view do nothing.
        if (v.equals(ivBack)) {
            finish();
        } else if (v.equals(tvRenew)) {
            ActivityLauncher.startVipActivity();
            // Writes the purchase origin into static fields on PayFromSource so that payment code
            // elsewhere can read them.
            PayFromSource.payFrom = "FromVipClubActivity";
            PayFromSource.robotUid = "8888";
            PayFromSource.robotNickName = "FromVipClubActivity";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vipcenter;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        tvName = findViewById(R.id.tv_name_vipcenter);
        tvDueDate = findViewById(R.id.tv_due_date_vipcenter);
        ivBack = findViewById(R.id.iv_back_vipcenter);
        tvRenew = findViewById(R.id.tv_renew_vipcenter);

        iv_avatar = findViewById(R.id.iv_avatar_vipcenter);
        mIvLevel = findViewById(R.id.iv_level);
        ivLevel1 = findViewById(R.id.iv_level_1);
        ivLevel2 = findViewById(R.id.iv_level_2);
        tvExp = findViewById(R.id.tv_exp);
        viewLineLeft = findViewById(R.id.view_line_left);
        viewLine = findViewById(R.id.view_line);
        viewDot = findViewById(R.id.view_dot);
        ivBgTop = findViewById(R.id.iv_bg_top);
        tvReachLv = findViewById(R.id.tv_reach_lv);

        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // leading edge.
        if (LayoutDirectionUtils.isRtlLayout(mContext)) {
            ivBack.setRotation(180);
        }
        ivBack.setOnClickListener(this);
        tvRenew.setOnClickListener(this);
        // Starts the network requests once every view is bound, because the callbacks write
        // straight into these fields.
        loadUserData();

        DorvolioService dorvolioService = ServiceLocator.getService(DorvolioService.class);
        // The "Reach Lv." label comes from remote app config. If the value is empty or not an
        // integer, the exception is swallowed and the label keeps its layout text.
        String customerLevel = dorvolioService.getAppConfigByKey("vip_customer_level");
        if (!TextUtils.isEmpty(customerLevel)) {
            try {
                int customer = Integer.parseInt(customerLevel);
                tvReachLv.setText("Reach Lv." + customer);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserData() {
        // If there is no stored registration or user info, the method returns before any request
        // is made, so the avatar, name and level views keep their layout defaults.
        registerBean = UserStore.getRegister(this);
        if (registerBean == null) {
            return;
        }
        userInfo = registerBean.userInfo;
        if (userInfo == null) {
            return;
        }

        // 查询账户信息
        AccountAo accountAo = new AccountAo();
        accountAo.userId = userInfo.userId;
        AccountApi.loadAccountDetail(accountAo, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(AccountDetail accountDetail) {
                if (accountDetail != null) {
                    // Reads the registration again through the application context and saves it
                    // back, so gold and pay status are stored for the rest of the app, not only
                    // for this screen.
                    Context context = AppContextHolder.getContext();
                    // 更新用户信息
                    RegisterBean registerBean = UserStore.getRegister(context);
                    registerBean.userInfo.gold = accountDetail.gold;
                    registerBean.userInfo.payStatus = accountDetail.payStatus;
                    UserStore.saveRegister(context, registerBean);
                    vipExpire = accountDetail.vipExpire;
                    // A null expiry leaves the due-date text unchanged. A non-null value must be
                    // at least 11 characters long, because only its first 11 characters are shown.
                    if (vipExpire == null) {
                        return;
                    }
                    tvDueDate.setText(getText(R.string.str_due_date) + " " + vipExpire.substring(0,11));
                }
            }
        });
        // 加载等级
        QueryLevelAo queryLevelAo = new QueryLevelAo();
        queryLevelAo.userId = userInfo.userId;
        NetworkApi.queryUserLevel(queryLevelAo, new RetrofitCallback<UserLevelBean>() {
            @Override
            public void onSuccess(UserLevelBean t) {
                try {
                    // The current grade icon is drawn in two places: the header icon and the left
                    // end of the progress bar.
                    showLevelIcon(mIvLevel, t.grade);
                    showLevelIcon(ivLevel1, t.grade);
                    if (t.grade == MAX_GRADE) {
                        // INVISIBLE, rather than GONE, keeps the empty slot at the right end of
                        // the bar at the top grade.
                        ivLevel2.setVisibility(View.INVISIBLE);
                    } else {
                        if (TextUtils.isEmpty(t.nextGrade)) {
                            // Below the top grade, a missing next grade removes the icon and its
                            // space. Otherwise nextGrade is parsed, and a non-numeric value jumps
                            // to the catch block.
                            ivLevel2.setVisibility(View.GONE);
                        } else {
                            if (!TextUtils.isEmpty(t.nextGrade)) {
                                int level = Integer.parseInt(t.nextGrade);
                                showLevelIcon(ivLevel2, level);
                            }
                        }
                    }
                    // Both numbers are shown doubled. For example, curExp 30 and upgradeExp 20
                    // show as "60/100".
                    tvExp.setText((t.curExp * 2) + "/" +
                            ((t.curExp + t.upgradeExp)) * 2);
                    // The track width is read at callback time. If the track has not been laid out
                    // yet it reads 0, the 1-pixel floor below is clamped back to 0, and no fill is
                    // drawn.
                    int lineMaxWidth = findViewById(R.id.view_line).getWidth();
                    // Fill width is the share of experience earned times the track width. For
                    // example, 30 / (30 + 20) × 300 px gives 180 px. If both values are 0, the
                    // division gives NaN, which casts to 0.
                    int width = (int) (t.curExp * 1.0 / ((t.curExp + t.upgradeExp)) * lineMaxWidth);
                    // A zero result is raised to 1 pixel so the fill stays visible at the start of
                    // a level.
                    if (width == 0) {
                        width = 1;
                    }
                    // The fill is capped at the track width and is forced to full width at the top
                    // grade.
                    if (width > lineMaxWidth || t.grade == MAX_GRADE) {
                        width = lineMaxWidth;
                    }
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewLineLeft.getLayoutParams();
                    layoutParams.width = width;
                    viewLineLeft.setLayoutParams(layoutParams);
                    if (t.grade == MAX_GRADE) {
                        tvExp.setVisibility(View.GONE);
                    }
                    // Grades map to five colour tiers: 0, 1–2, 3–5, 6–8 and 9–10. Any other grade
                    // keeps the layout's default colours. The theme covers the header background,
                    // track, fill, dot, renew button and experience badge.
                    switch (t.grade) {
                        case 0:
                            ivBgTop.setImageResource(R.drawable.shape_vipcenter_bg_top_0);
                            viewLine.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_0);
                            viewLineLeft.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_0);
                            viewDot.setBackgroundResource(R.drawable.iv_dot_1);
                            tvRenew.setBackgroundResource(R.drawable.shape_vipcenter_renew_bg_1);
                            tvExp.setBackgroundResource(R.drawable.ic_vipcenter_exp_1);
                            tvExp.setTextColor(getResources().getColor(R.color.color_a09b8b));
                            break;
                        case 1:
                        case 2:
                            ivBgTop.setImageResource(R.drawable.shape_vipcenter_bg_top_1);
                            viewLine.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_1);
                            viewLineLeft.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_1);
                            viewDot.setBackgroundResource(R.drawable.iv_dot_2);
                            tvRenew.setBackgroundResource(R.drawable.shape_vipcenter_renew_bg_2);
                            tvExp.setBackgroundResource(R.drawable.ic_vipcenter_exp_2);
                            tvExp.setTextColor(getResources().getColor(R.color.color_3090ff));
                            break;
                        case 3:
                        case 4:
                        case 5:
                            ivBgTop.setImageResource(R.drawable.shape_vipcenter_bg_top_2);
                            viewLine.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_2);
                            viewLineLeft.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_2);
                            viewDot.setBackgroundResource(R.drawable.iv_dot_3);
                            tvRenew.setBackgroundResource(R.drawable.shape_vipcenter_renew_bg_3);
                            tvExp.setBackgroundResource(R.drawable.ic_vipcenter_exp_3);
                            tvExp.setTextColor(getResources().getColor(R.color.color_ffbf3a));
                            break;
                        case 6:
                        case 7:
                        case 8:
                            ivBgTop.setImageResource(R.drawable.shape_vipcenter_bg_top_3);
                            viewLine.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_3);
                            viewLineLeft.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_3);
                            viewDot.setBackgroundResource(R.drawable.iv_dot_4);
                            tvRenew.setBackgroundResource(R.drawable.shape_vipcenter_renew_bg_4);
                            tvExp.setBackgroundResource(R.drawable.ic_vipcenter_exp_4);
                            tvExp.setTextColor(getResources().getColor(R.color.color_91eaff));
                            break;
                        case 9:
                        case 10:
                            ivBgTop.setImageResource(R.drawable.shape_vipcenter_bg_top_4);
                            viewLine.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_4);
                            viewLineLeft.setBackgroundResource(R.drawable.shape_vipcenter_bg_top_r3_4);
                            viewDot.setBackgroundResource(R.drawable.iv_dot_5);
                            tvRenew.setBackgroundResource(R.drawable.shape_vipcenter_renew_bg_5);
                            tvExp.setBackgroundResource(R.drawable.ic_vipcenter_exp_5);
                            tvExp.setTextColor(getResources().getColor(R.color.color_c614c6));
                            break;
                    }
                } catch (Exception e) {
                    // Any failure while building the level views, such as a bad nextGrade or a
                    // null response, is logged and shown to the user as a toast with the exception
                    // message.
                    Log.e("VipCenterActivity", e.getMessage());
                    ToastUtils.show(e.getMessage());
                }
            }
        });
        // These lines run as soon as both requests have been sent, without waiting for either
        // response.
        avatarUrl = userInfo.headImg;
        nickname = userInfo.nickname;
        // The avatar and name are only filled in when the name view was bound.
        if (tvName != null) {
            ImageLoader.loadImage(iv_avatar, userInfo.headImg);
            tvName.setText(userInfo.nickname);
        }
    }

    /**
     * Delegates to LevelIconHelper, which chooses the icon for a level number and sets it on the
     * given view.
     */
    public void showLevelIcon(ImageView imageView, int level) {
        LevelIconHelper.setLevelIcon(level, imageView);
    }
}
