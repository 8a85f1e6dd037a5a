/*
 * Shows the signed-in user's avatar, nickname and ID, and routes taps on its edit, share, about
 * and secret views. afterInject registers with EventBus and binds the views, and refreshUserInfoUI
 * reads the stored RegisterBean. A UserUpdateEvent only sets a flag, which the next onResume
 * consumes to re-read the user. On success, the secret call to EditApi.updateSecret gives the
 * stored device_id a new time suffix, logs out, clears the chat and user caches and the
 * preferences, writes the new device_id back and closes the activity.
 */
package com.telritix.metu.metu.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.dynamicload.framework.context.ContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PreferenceUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.telritix.metu.common.base.BaseFragment;
import com.telritix.metu.common.image.ImageLoader;
import com.telritix.metu.common.user.AppConfig;
import com.telritix.metu.common.user.RegisterBean;
import com.telritix.metu.common.user.UserCache;
import com.telritix.metu.common.user.UserInfoBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.metu.MineNavigator;
import com.telritix.metu.metu.R;
import com.telritix.metu.metu.event.UserUpdateEvent;
import com.telritix.metu.metu.mine.data.EditAo;
import com.telritix.metu.metu.mine.data.EditApi;
import com.telritix.service.locator.ServiceLocator;
import com.telritix.service.rongim.IRongIMService;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvUserId;
    private RelativeLayout rlShare;
    private RelativeLayout rlAbout;
    private RelativeLayout rlSecret;
    private ImageView mIvEdit;

    /**
     * Filled by refreshUserInfoUI; onClick treats null as no signed-in user and finishes the
     * activity instead of acting.
     */
    private UserInfoBean userInfoBean;
    private RegisterBean registerBean;

    /**
     * Set by userUpdateEvent and cleared in onResume, so the refresh waits until the fragment
     * resumes.
     */
    private boolean bNeedRefreshUserInfo = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_new;
    }

    @Override
    protected void afterInject(View view) {
        // Paired with the unregister in onDestroy; without that, EventBus would keep a reference
        // to this fragment.
        EventBus.getDefault().register(this);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvNickname = view.findViewById(R.id.tv_nickname);
        tvUserId = view.findViewById(R.id.tv_id);

        rlShare = view.findViewById(R.id.rl_share);
        rlAbout = view.findViewById(R.id.rl_about);
        rlSecret = view.findViewById(R.id.rl_secret);
        mIvEdit = view.findViewById(R.id.iv_edit);

        mIvEdit.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlSecret.setOnClickListener(this);

        // The secret row starts hidden, as does the copy row in initCopyRel.
        rlSecret.setVisibility(View.GONE);

        refreshUserInfoUI();

        initCopyRel(view);

    }

    private void initCopyRel(View view) {

        View rl_copy = view.findViewById(R.id.rl_copy);
        rl_copy.setVisibility(View.GONE);
    }

    private void refreshUserInfoUI() {
        // With no RegisterBean, userInfoBean keeps its previous value; with a RegisterBean that
        // has no userInfo, userInfoBean becomes null and the views keep their old text.
        registerBean = UserManager.getRegisterBean(getContext());
        if (null != registerBean) {
            userInfoBean = registerBean.userInfo;
            if (null != userInfoBean) {
                ImageLoader.displayAvatar(ivAvatar, userInfoBean.headImg, userInfoBean.sex);
                tvNickname.setText(userInfoBean.nickname);
                tvUserId.setText("ID: " + userInfoBean.id);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Without user info, every tap closes the host activity.
        if (null == userInfoBean) {
            getActivity().finish();
            return;
        }

        // Drops repeated taps that ClickUtils reports as too fast, before any navigation.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.equals(rlAbout)) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (v.equals(rlShare)) {
            MineNavigator.share(getActivity());
        } else if (v.equals(mIvEdit)) {
            MineNavigator.openEditProfile(getActivity(), userInfoBean.userId, userInfoBean.nickname,
                    true, AppConfig.getAppId(),"");
        } else if (v.equals(rlSecret)) {
            EditAo editAo = new EditAo();
            editAo.userId = userInfoBean.userId;
            // The stored device_id, empty by default, goes into both the request and a local that
            // the callback reads later.
            String device_id = editAo.device = String.valueOf(PreferenceUtils.getString(mContext, "device_id", ""));

            // On success the device id gets a fresh timestamp suffix and the local session is reset
            EditApi.updateSecret(editAo, new RetrofitCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    String id;

                    // Keeps only the text before the first underscore and appends the current
                    // time, so abc_1700 becomes abc_<now> and a plain abc also becomes abc_<now>.
                    if (device_id.contains("_")) {
                        String[] idList = device_id.split("_");
                        id = idList[0] + "_" + System.currentTimeMillis();
                        PreferenceUtils.putString(ContextHolder.getContext(), "device_id", idList[0] + "_" + System.currentTimeMillis());

                    } else {
                        id = device_id + "_" + System.currentTimeMillis();
                        PreferenceUtils.putString(ContextHolder.getContext(), "device_id", device_id + "_" + System.currentTimeMillis());
                    }

                    ToastUtils.show(mContext, "ok", 0);

                    // Tears down the session in order: logout, open login, clear the chat service
                    // and user cache, then reset three preference entries.
                    UserManager.logout(mContext);
                    MineNavigator.openLogin(mContext);
                    ServiceLocator.getService(IRongIMService.class).clear();
                    UserCache.instance.clear();
                    PreferenceUtils.putBoolean(getActivity(), "first_login_success_show_recommend", false);
                    PreferenceUtils.putString(ContextHolder.getContext(), "appEventInform", "");
                    PreferenceUtils.putBoolean(ContextHolder.getContext(), "firstClickLike", false);
                    // Removes every stored preference, including the device_id written above,
                    // which is why the next line writes id again.
                    PreferenceUtils.clear(ContextHolder.getContext());
                    // Stores the id computed at the start of this callback, so the kept value is
                    // id and not the earlier write, which used its own time reading.
                    PreferenceUtils.putString(ContextHolder.getContext(), "device_id", id);

                    // The activity may already be gone when the network callback arrives, so it is
                    // checked before finishing.
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // One refresh covers any number of update events received since the last resume.
        if (bNeedRefreshUserInfo) {
            refreshUserInfoUI();
            bNeedRefreshUserInfo = false;
        }
    }

    /**
     * Delivered on the main thread; it only marks the data stale so the views are re-read on the
     * next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userUpdateEvent(UserUpdateEvent event) {
        bNeedRefreshUserInfo = true;
    }
}
