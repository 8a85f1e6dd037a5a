/*
 * Presents a seven-day sign-in calendar for the registered user and lets them claim today's
 * reward. init() inflates the layout, wires the close and claim buttons and queries the sign-in
 * state. The query's success callback keeps the response and turns each award into a SignBean with
 * a state code. It shows the first six days in a three-column grid through SignDayAdapter and the
 * seventh in its own views. Claim sends the sign-in request only when the response's flag is
 * false. Its success dismisses the dialog, posts a signSuccess event on the default EventBus and
 * calls the sign-in listener. Close dismisses and calls the close listener.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dynamicload.framework.util.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.common.widget.BaseRecyclerAdapter;
import com.belrivex.dorvolio.common.widget.BaseViewHolder;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.data.SignBean;
import com.belrivex.dorvolio.dorvolio.network.NetworkApi;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInAo;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInBean;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SignInDialog extends Dialog implements View.OnClickListener {
    private View dialogView;
    private View mContentView;
    private OnCloseListener closeListener;
    private OnSignInListener signInListener;
    private boolean isDismissing;
    /**
     * Filled once, in Day 1 to Day 7 order, by the query callback; the grid shows the first six
     * items and the day-7 views read index 6.
     */
    final List<SignBean> dayItems = new ArrayList<>();
    /**
     * Count of days already signed, copied from the query response and read by the claim callback
     * to pick a branch.
     */
    private int days;

    /**
     * All three constructors call init(), so every dialog gets a content view, click handlers and
     * the query.
     */
    public SignInDialog(@NonNull Context context) {
        super(context);
        try {
            init();
        } catch (Exception e) {
        }
    }

    public SignInDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            init();
        } catch (Exception e) {
        }
    }

    protected SignInDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        try {
            init();
        } catch (Exception e) {
        }
    }

    /**
     * Both listeners are optional; each is called right after dismiss() starts, before the exit
     * animation ends.
     */
    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setSignInListener(OnSignInListener signInListener) {
        this.signInListener = signInListener;
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.signin_dialog, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        dialogView = mContentView.findViewById(R.id.ll_dialog);

        mContentView.findViewById(R.id.iv_close).setOnClickListener(this);
        mContentView.findViewById(R.id.tv_claim).setOnClickListener(this);

        QueryDailySignInAo queryDailySignInAo = new QueryDailySignInAo();
        queryDailySignInAo.activityType = "19";
        // If the register or its userInfo is missing, the resulting exception leaves init() and is
        // swallowed by the constructor, so no query is sent.
        queryDailySignInAo.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
        NetworkApi.queryDailySignIn(queryDailySignInAo, new RetrofitCallback<QueryDailySignInBean>() {
            @Override
            public void onSuccess(QueryDailySignInBean data) {
                // A response without exactly seven awards closes the dialog, since the layout has
                // six grid cells plus a separate day-7 slot; six awards, for example, dismiss
                // without filling anything, and signInData stays null.
                if (data == null || data.awards == null || data.awards.size() != 7) {
                    dismiss();
                    return;
                }

                // Kept so the claim handler can read flag; until this point it is null.
                signInData = data;

                for (int i = 0; i < data.awards.size(); i++) {
                    QueryDailySignInBean.AwardsBean bean = data.awards.get(i);
                    SignBean signBean = new SignBean();
                    // A goodsValue of 50 at index 0 becomes num "+50" and dayName "Day 1".
                    signBean.num = "+" + bean.goodsValue;
                    signBean.dayName = "Day " + (i + 1);
                    dayItems.add(signBean);
                }

                days = data.days;
                // state "0": already claimed, "1": claimable today, "2": not yet claimable
                for (int i = 0; i < dayItems.size(); i++) {
                    // Worked example with days = 3: when flag is false, indexes 0 to 2 (Days 1 to
                    // 3) get "0", index 3 gets "1" and indexes 4 to 6 get "2"; when flag is true
                    // the same first three get "0" and all others "2", so no day is claimable.
                    if (!data.flag) { // 未领取
                        if (i < data.days) {
                            dayItems.get(i).state = "0";
                        } else if (i == data.days) {
                            dayItems.get(i).state = "1";
                        } else {
                            dayItems.get(i).state = "2";
                        }
                    } else {
                        if (i < data.days) {
                            dayItems.get(i).state = "0";
                        } else {
                            dayItems.get(i).state = "2";
                        }
                    }
                }

                ((TextView) mContentView.findViewById(R.id.tv_signdays)).setText(AppContextHolder.getContext().getString(R.string.str_signed_days, String.valueOf(data.days)));
                ((TextView) mContentView.findViewById(R.id.tv_day7_num)).setText(dayItems.get(6).num);

                RecyclerView recyclerView = mContentView.findViewById(R.id.recyclerView);
                // Three columns with six items give two full rows; the seventh item is left out of
                // the list and shown through tv_day7_num instead.
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                List<SignBean> list = new ArrayList<>();
                for (int i = 0; i < dayItems.size(); i++) {
                    if (i != (dayItems.size() - 1)) {
                        list.add(dayItems.get(i));
                    }
                }
                SignDayAdapter adapter = new SignDayAdapter(getContext(), list);
                recyclerView.setAdapter(adapter);

                ImageView iv_day7_bg = mContentView.findViewById(R.id.iv_day7_bg);
                // days == 6 with flag false is the case where index 6 got state "1", so the day-7
                // slot takes the same highlight drawable the adapter uses for a claimable day.
                if (data.days == 6 && !data.flag) iv_day7_bg.setImageResource(R.drawable.shape_8r_ff3eaa);

                // With all seven days signed, iv_sign_down replaces the day-7 number.
                if (data.days == 7) {
                    mContentView.findViewById(R.id.iv_sign_down).setVisibility(View.VISIBLE);
                    ((TextView) mContentView.findViewById(R.id.tv_day7_num)).setVisibility(View.GONE);
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        if (v.getId() == R.id.iv_close) {
            dismiss();
            if (closeListener != null) closeListener.onClick();
        } else if (v.getId() == R.id.tv_claim) {
            try {
                // A true flag leaves the click without effect; if the query has not succeeded yet,
                // signInData is null and the resulting exception ends in the catch below, so the
                // click likewise does nothing.
                if (signInData.flag) return;
                QueryDailySignInAo queryDailySignInAo = new QueryDailySignInAo();
                queryDailySignInAo.activityType = "19";
                queryDailySignInAo.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
                NetworkApi.dailySignIn(queryDailySignInAo, new RetrofitCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        String awards = "";
                        // days still holds the value from the query, since nothing here updates
                        // it. When it is 7, the callback returns before the toast, dismissal,
                        // event and listener; for 0 to 5, days + 1 indexes 1 to 6, within the
                        // seven items.
                        if (days == 6) {
                            awards = dayItems.get(0).num;
                        } else if (days == 7) {
                            return;
                        } else {
                            awards = dayItems.get(days + 1).num;
                        }
                        ToastUtils.show("Sign in success");

                        // Dismissal only starts the exit animation, so the event and the listener
                        // run while the dialog is still fading out.
                        dismiss();
                        EventBusBaseData eventBusBaseData = new EventBusBaseData();
                        eventBusBaseData.KEY = EventBusBaseData.signSuccess;
                        EventBus.getDefault().post(eventBusBaseData);
                        if (signInListener != null) signInListener.onClick();
                    }
                });

            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void show() {
        try {
            // An already showing dialog or a gone host makes show() a no-op; otherwise the window
            // opens before the 200 ms scale-up and fade-in start on its views.
            if (isShowing() || WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();

            // 创建 ScaleAnimation 对象
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // 设置动画时长
            scaleAnimation.setDuration(200);
            dialogView.startAnimation(scaleAnimation);


            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable runnable) {
        // Calls during a running exit return at once, and their runnable never runs. No isShowing
        // check follows, so a dialog closed from the query callback before being shown still goes
        // through the animation path, and the platform dismiss waits for onAnimationEnd.
        if (isDismissing) {
            return;
        }
        try {
            isDismissing = true;

            // 创建 ScaleAnimation 对象，实现弹框尺寸缩小效果
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // 设置动画时长
            scaleAnimation.setDuration(200);
            dialogView.startAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isDismissing = false;
                    // The qualified super call goes straight to Dialog.dismiss(), bypassing this
                    // class's override so the animation is not started again.
                    SignInDialog.super.dismiss();
                    if (runnable != null) {
                        runnable.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    public interface OnCloseListener {
        void onClick();
    }

    public interface OnSignInListener {
        void onClick();
    }

    QueryDailySignInBean signInData;

    /**
     * Inner class, so each adapter holds a reference to its dialog; it binds each SignBean to
     * layout_item_sign.
     */
    public class SignDayAdapter extends BaseRecyclerAdapter<SignBean> {

        public SignDayAdapter(Context context, List<SignBean> mData) {
            super(context, R.layout.layout_item_sign, mData);
        }

        @Override
        public void convert(BaseViewHolder holder, int position, SignBean item) {
            ImageView iv_day1_bg = (ImageView) holder.getView(R.id.iv_day1_bg);
            ImageView iv_day1_hadget = (ImageView) holder.getView(R.id.iv_day1_hadget);
            TextView tv_price = (TextView) holder.getView(R.id.tv_price);
            tv_price.setText(item.num);
            holder.setText(R.id.tv_day1, item.dayName);
            // TextUtils.equals accepts null, so an item with no state falls into the last branch
            // and looks like a not-yet-claimable day.
            if (TextUtils.equals(item.state, "1")) {
                // State "1" gets the highlight background and white price, with iv_day1_hadget
                // hidden; state "0" hides the price and shows iv_day1_hadget instead.
                iv_day1_bg.setImageResource(R.drawable.shape_8r_ff3eaa);
                tv_price.setVisibility(View.VISIBLE);
                tv_price.setTextColor(Color.WHITE);
                iv_day1_hadget.setVisibility(View.GONE);
            } else if (TextUtils.equals(item.state, "0")) {
                iv_day1_bg.setImageResource(R.drawable.shape_white_p12_radis_8);
                tv_price.setVisibility(View.GONE);
                iv_day1_hadget.setVisibility(View.VISIBLE);
            } else {
                // 2
                iv_day1_bg.setImageResource(R.drawable.shape_white_p12_radis_8);
                tv_price.setVisibility(View.VISIBLE);
                iv_day1_hadget.setVisibility(View.GONE);
            }
        }
    }
}
