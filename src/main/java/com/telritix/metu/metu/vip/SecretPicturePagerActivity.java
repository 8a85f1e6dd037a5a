/*
 * Shows a swipeable pager of secret photos and videos passed in through the launching intent,
 * opening it at the requested position. Tapping a locked item asks for confirmation, then spends
 * diamonds through the account API. On success it marks the item unlocked, posts the updated list
 * on the event bus and rebuilds the pager at the same position. Failed unlocks are routed by error
 * code to an in-activity purchase fragment, a purchase screen or a toast, and the back key pops
 * that fragment before closing the activity. Analytics events record each unlock click and each
 * success, split by photo or video.
 */
package com.telritix.metu.metu.vip;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.TextView;

import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.telritix.metu.common.analytics.EventReporter;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.common.widget.ConfirmDialog;
import com.telritix.metu.R;
import com.telritix.metu.metu.MineNavigator;
import com.telritix.metu.metu.mine.data.EventPhotoEdit;
import com.telritix.metu.metu.mine.data.SecretPicBean;
import com.telritix.metu.metu.purchase.PurchaseFragment;
import com.telritix.metu.metu.purchase.data.AccountApi;
import com.telritix.metu.metu.purchase.data.SecretPicAO;
import com.telritix.metu.metu.widget.banner.ItemClickListener;
import com.telritix.metu.metu.widget.banner.LockedItemClickListener;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SecretPicturePagerActivity extends BaseActivity {


    /**
     * Read from the intent's "from" extra and passed to the purchase screen when an unlock fails
     * with the code that opens it.
     */
    public String fromSource;
    private SecretPicPager secretPager;
    /**
     * Handed to the pager; the click handlers index into it with the pager position, so it must
     * hold one bean per page.
     */
    private ArrayList<SecretPicBean> secrets;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_secret_picture_pager;
    }

    @Override
    protected void initView() {
        super.initView();
        secretPager = findViewById(R.id.secretPicPager);
        TextView tv_name = findViewById(R.id.tv_name);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Falls back to 0 when the intent carries no position extra.
        int postion = getIntent().getIntExtra("position", 0);
        String title = getIntent().getStringExtra("title");
        fromSource = getIntent().getStringExtra("from");
        secrets = (ArrayList<SecretPicBean>) getIntent().getSerializableExtra("secrets");

        secretPager.setBeans(secrets).startAt(postion);
        secretPager.setUnlockClickListener(new LockedItemClickListener() {
            @Override
            public void onLockedClick(int position) {
                // Only locked items open the dialog; tapping an unlocked item's lock area does
                // nothing.
                if(!secrets.get(position).isUnlock()){
                    showUnlockDialog(position);
                }
            }
        });
        secretPager.setPicClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SecretPicBean bean = secrets.get(position);
                // Unlocked videos open in the player with the bean's video address and url, and
                // locked videos prompt an unlock. Photos are ignored by this handler whatever
                // their state.
                if(bean.isUnlock() && bean.isVideo()){
                    MineNavigator.openVideo(mActivity, bean.videoAddress, bean.url);
                }else if(bean.isVideo() && !bean.isUnlock()){
                    showUnlockDialog(position);
                }
            }
        });
    }



    private void showUnlockDialog(int position) {
        // Checks the field list, so an empty or absent list never shows the dialog.
        if (secrets == null || secrets.isEmpty()) {
            return;
        }

        String anchorAppId = getIntent().getStringExtra("anchorAppId");
        String anchorUserId = getIntent().getStringExtra("anchorUserId");
        String userCategory = getIntent().getStringExtra("user_category");
        String anchorName = getIntent().getStringExtra("anchorname");
        String from = getIntent().getStringExtra("from");

        // String.valueOf turns a missing extra into the text "null", so three of the click event's
        // values are never null; "from" is put as is.
        HashMap<String, String> eventValue0 = new HashMap<>();
        eventValue0.put("user_category", String.valueOf(userCategory));
        eventValue0.put("anchorid", String.valueOf(anchorUserId));
        eventValue0.put("anchorname", String.valueOf(anchorName));
        eventValue0.put("from", from);

        // The dialog and the network callbacks below use this list, read again from the intent; on
        // success it is the list posted on the event bus and handed back to the pager.
        ArrayList<SecretPicBean> secrets = (ArrayList<SecretPicBean>) getIntent().getSerializableExtra("secrets");
        if (!secrets.get(position).isVideo()) {
            EventReporter.getInstance().onKVEvent(mContext, "MetU_home_anchor_secrets_photounlock_click", eventValue0);
        } else {
            EventReporter.getInstance().onKVEvent(mContext, "MetU_home_anchor_secrets_videounlock_click", eventValue0);
        }

        // The click event is reported before this check, so it is logged even when no dialog can
        // be shown.
        if (mContext == null) return;
        if ((mContext instanceof Activity) && ((Activity) mContext).isFinishing()) return;

        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        SpannableString diamond = new SpannableString(secrets.get(position).price);
        dialog.setMessage("Are you sure to spend " + secrets.get(position).price + "diamonds to unlock this secrect?");
        dialog.setPositiveButton(R.string.str_unlock , new ConfirmDialog.OkListener() {
            @Override
            public void onClick() {
                SecretPicBean bean = secrets.get(position);
                SecretPicAO ao = new SecretPicAO();
                ao.anchorAppId = anchorAppId;
                ao.anchorUserId = anchorUserId;
                ao.privateDataType = bean.getType();
                ao.secretId = bean.id;
                ao.secretUrl = bean.url;
                // Assumes UserManager already holds user info for the current user.
                ao.userId = UserManager.getInstance(mContext).userInfo.userId;
                AccountApi.unlockSecret(ao, new RetrofitCallback<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> value) {
                        if (value != null) {
                            Integer coins = value.get("userCurGold");
                        }
                        EventPhotoEdit eventPhotoEdit = new EventPhotoEdit();
                        // The item is marked unlocked only after the server call succeeds.
                        // Subscribers to EventPhotoEdit receive the whole list, including this
                        // item's new state.
                        secrets.get(position).unLock();
                        eventPhotoEdit.secrets = secrets;
                        EventBus.getDefault().post(eventPhotoEdit);

                        // refresh the pager so the unlocked item is shown
                        if (secretPager != null) {
                            // Rebuilding at the same position keeps the user on the item they just
                            // unlocked.
                            secretPager.setBeans(secrets).startAt(position);
                        }

                        // Unlike the click event, these values are put unchanged, so missing
                        // extras appear as null.
                        HashMap<String, String> eventValue1 = new HashMap<>();
                        eventValue1.put("user_category", userCategory);
                        eventValue1.put("anchorid", anchorUserId);
                        eventValue1.put("anchorname", anchorName);
                        eventValue1.put("from", from);
                        if (!secrets.get(position).isVideo()) {
                            EventReporter.getInstance().onKVEvent(mContext, "MetU_home_anchor_secrets_photounlock_success", eventValue1);
                        } else {
                            EventReporter.getInstance().onKVEvent(mContext, "MetU_home_anchor_secrets_videounlock_success", eventValue1);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // The base handling runs first, and the rest is skipped once the activity
                        // is closing. This keeps the fragment transaction and the toast from
                        // targeting a screen that is going away.
                        if (isDestroyed() || isFinishing()) return;

                        // The purchase entry receives 5 when the item is a video and 4 when it is
                        // a photo.
                        int type = secrets.get(position).isVideo() ? 5 : 4;
                        // For this code a PurchaseFragment replaces the content of fl_content. It
                        // is added to the back stack so that onBackPressed pops it.
                        // commitAllowingStateLoss lets the commit proceed even after the
                        // activity's state has been saved.
                        if (code == 3002003) {
                            PurchaseFragment fragment = new PurchaseFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("from", type);
                            bundle.putString("anchorUserId", anchorUserId);
                            bundle.putString("anchorname", anchorName);
                            fragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).addToBackStack(null).commitAllowingStateLoss();
                        } else if (code == 3002032) {
                            MineNavigator.openPurchase(mContext, type, fromSource, anchorUserId, anchorName);
                        } else if (code == 3002037) {
                            ToastUtils.show(mContext, msg, 0);
                        }
                    }
                });
                // The dialog is dismissed as soon as the request is sent, not when the request
                // completes.
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.str_cancel , new ConfirmDialog.CancelListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }




    @Override
    public void onBackPressed() {
        // A purchase fragment shown after an unlock error is popped first, so the back key closes
        // it before it can finish the activity.
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
