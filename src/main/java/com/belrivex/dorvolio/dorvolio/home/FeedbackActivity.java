/*
 * Collects a feedback form and sends it to the server: a type chosen from a radio group, required
 * text, an optional email and up to three picked photos. afterInject binds the views, maps radio
 * checks to a type string, draws the picture grid and creates the photo picker. Picked photos
 * arrive through onActivityResult, which forwards them to the picker, whose callback appends the
 * path and redraws the grid. Send validates the form, then either uploads every photo first,
 * counting finished uploads until all are done, or goes straight to submitFeedback. submitFeedback
 * builds the request, and each server outcome closes the screen.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dynamicload.framework.util.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.DimenUtils;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.xiaoying.common.Utils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.oss.IOssService;
import com.belrivex.service.oss.UploadCallback;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.PermissionNames;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.FeedbackAo;
import com.belrivex.dorvolio.dorvolio.permission.PermissionRequest;
import com.belrivex.dorvolio.dorvolio.permission.XYPermissionProxyFragment;
import com.belrivex.dorvolio.dorvolio.widget.MyRadioGroup;
import com.belrivex.dorvolio.dorvolio.widget.picker.PhotoPicker;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout topBarLayout;// 顶部状态栏
    public ImageView mIvBack;
    public TextView sendButton;
    public EditText contentInput;
    public EditText emailInput;
    public MyRadioGroup typeGroup;// 反馈类型选择
    public RadioButton helpRadio;// 帮助
    public RadioButton bugRadio;// bug
    public RadioButton suggestionRadio;// 建议
    public RadioButton memberRadio;// 会员
    public RadioButton diamondsRadio;// 钻石问题
    public RadioButton vipRadio;// vip问题
    /**
     * Rebuilt from scratch by refreshPicList on every change, holding one tile per picked photo
     * plus an add tile.
     */
    public LinearLayout picContainer;

    private PhotoPicker photoPicker;//照片选择器

    /**
     * Reset to zero before each batch; when it reaches selectedPaths.size() the batch is over and
     * submitFeedback runs once.
     */
    private int uploadedCount = 0;// 记录已完成（成功或失败）的上传数量

    /**
     * Local paths in pick order; each thumbnail's delete button removes its entry by index, then
     * the grid is rebuilt.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Filled in the order uploads succeed, not pick order, so a failed photo just leaves a gap and
     * submitFeedback joins whatever is here.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Stays null until a radio button is checked, and onClick refuses to send while it is null.
     */
    public String type;
    public String content;
    public String email;
    /**
     * Read from the launching intent (default 0) and sent as the feedback source.
     */
    public int from;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        from = getIntent().getIntExtra("from", 0);
        topBarLayout = findViewById(R.id.view_top);
        mIvBack = findViewById(R.id.iv_back_feedback);
        sendButton = findViewById(R.id.tv_send_feedback);
        contentInput = findViewById(R.id.et_content_feedback);
        emailInput = findViewById(R.id.et_email_feedback);
        typeGroup = findViewById(R.id.rg_feedback);
        helpRadio = findViewById(R.id.rb1_feedback);
        bugRadio = findViewById(R.id.rb2_feedback);
        suggestionRadio = findViewById(R.id.rb3_feedback);
        memberRadio = findViewById(R.id.rb4_feedback);
        diamondsRadio = findViewById(R.id.rb5_feedback);
        vipRadio = findViewById(R.id.rb6_feedback);
        // The VIP option is offered only to VIP users; for others it is GONE and takes no space.
        if (UserStore.isVip()) {
            vipRadio.setVisibility(View.VISIBLE);
        } else {
            vipRadio.setVisibility(View.GONE);
        }
        picContainer = findViewById(R.id.ll_pic_feedback);

        int statusBarHeight = com.belrivex.dorvolio.common.util.ScreenUtils.getStatusBarHeight(FeedbackActivity.this);
        // Gives the top spacer exactly the status bar height so the rest of the layout starts
        // below it.
        topBarLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));

        mIvBack.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // checkedId is ignored; each button is tested in order and the first checked one sets
        // type, so if none is checked type keeps its previous value.
        typeGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                if (helpRadio.isChecked()) {
                    type = "help";
                } else if (bugRadio.isChecked()) {
                    type = "bug";
                } else if (suggestionRadio.isChecked()) {
                    type = "suggestion";
                } else if (memberRadio.isChecked()) {
                    type = "member";
                } else if (diamondsRadio.isChecked()) {
                    type = "diamonds";
                } else if (vipRadio.isChecked()) {
                    type = "vip";
                }
            }
        });
        // Draws the initial grid, which with no photos is a single add tile.
        refreshPicList();
        initPhotoPicker();

    }

    @Override
    public void onClick(View v) {
        if (v.equals(mIvBack)) {
            finish();
        } else if (v.equals(sendButton)) {
            // Type is checked before content, so a form missing both only shows the choose-type
            // prompt.
            if (type == null) {
                Toast.makeText(this, getString(R.string.str_please_choose), Toast.LENGTH_SHORT).show();
            } else if (Utils.isEmpty(contentInput.getText().toString())) {
                Toast.makeText(this, getString(R.string.str_please_input_feedback), Toast.LENGTH_SHORT).show();
            } else {
                // Disabled so a second tap cannot start another upload or submission while this
                // one runs; every submit outcome below ends by finishing the activity.
                sendButton.setClickable(false);
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    uploadPictures();
                } else {
                    submitFeedback();
                }

            }
        }
    }

    /**
     * Starts one upload per selected path at once and lets whichever callback finishes last
     * trigger the submit. Example: 3 paths, 2 succeed and 1 fails, so uploadedCount ends at 3 with
     * 2 URLs, the user sees "1photos upload fail", and the feedback is sent with 2 images.
     */
    private void uploadPictures() {
        if (selectedPaths != null && selectedPaths.size() > 0) {
            uploadedUrls.clear();
            uploadedCount = 0;
            // Shown only on the photo path; the submit callbacks hide it.
            LoadingDialog.getInstance(mContext).show();
            for (int i = 0; i < selectedPaths.size(); i++) {
                ServiceLocator.getService(IOssService.class).upLoadImage(selectedPaths.get(i), new UploadCallback() {
                    @Override
                    public void onUploadSuccess(String url, String path) {
                        // Both success and failure callbacks bump the same counter, so the end of
                        // the batch is detected by whichever result comes last.
                        uploadedUrls.add(url);
                        uploadedCount++;
                        if (uploadedCount == selectedPaths.size()) {
                            // Fewer URLs than paths means some earlier upload failed, so the
                            // shortfall is reported before submitting.
                            if (uploadedUrls.size() < selectedPaths.size()) {
                                Toast.makeText(mContext, (selectedPaths.size() - uploadedUrls.size()) + "photos upload fail", Toast.LENGTH_SHORT).show();
                                for (int i = 0; i < uploadedUrls.size(); i++) {
                                    Log.d("testtesttest", "图片" + i + "上传成功，url:" + uploadedUrls.get(i));
                                }
                            } else {
                                for (int i = 0; i < uploadedUrls.size(); i++) {
                                    Log.d("testtesttest", "图片" + i + "上传成功，url:" + uploadedUrls.get(i));
                                }
                                Log.d("testtesttest", "全部图片上传成功");
                            }
                            // Submitting is not blocked by failed photos; the request carries only
                            // the URLs that succeeded.
                            submitFeedback();
                        }
                    }

                    @Override
                    public void onUploadFailed(String path, final int code, String msg) {
                        // 切换到主线程处理失败结果
                        Observable.just(true)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoo) throws Exception {
                                        uploadedCount++;
                                        Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                                        // If the last result is a failure, at least one photo
                                        // failed, so the partial-failure toast is always shown
                                        // here.
                                        if (uploadedCount == selectedPaths.size()) {
                                            Toast.makeText(mContext, (selectedPaths.size() - uploadedUrls.size()) + "photos upload fail", Toast.LENGTH_SHORT).show();
                                            for (int i = 0; i < uploadedUrls.size(); i++) {
                                                Log.d("testtesttest", "图片" + i + "上传成功，url:" + uploadedUrls.get(i));
                                            }

                                            submitFeedback();
                                        }
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Reads the text fields at send time, so edits made while photos upload are included.
     */
    public void submitFeedback() {
        content = contentInput.getText().toString();
        email = emailInput.getText().toString();
        FeedbackAo feedbackAo = new FeedbackAo();
        // Requires a registered user whose userInfo is set.
        feedbackAo.userId = UserStore.getRegister(mContext).userInfo.userId;
        feedbackAo.content = content;
        feedbackAo.source = from;
        feedbackAo.email = email;
        // URLs are joined with ';' and no trailing separator: ["a","b"] gives "a;b", one URL gives
        // "a", and no URLs leaves img as it was.
        if (uploadedUrls != null && uploadedUrls.size() > 0) {
            for (int i = 0; i < uploadedUrls.size(); i++) {
                if (Utils.isEmpty(feedbackAo.img)) {
                    feedbackAo.img = uploadedUrls.get(i);
                } else {
                    feedbackAo.img = feedbackAo.img + ";" + uploadedUrls.get(i);
                }
            }
        }
        // Maps the type string to the numeric code sent to the server: help 1, bug 2, suggestion
        // 3, member 4, diamonds 5, vip 6, any other value 0.
        switch (type) {
            case "help":
                feedbackAo.type = 1;
                break;
            case "bug":
                feedbackAo.type = 2;
                break;
            case "suggestion":
                feedbackAo.type = 3;
                break;
            case "member":
                feedbackAo.type = 4;
                break;
            case "diamonds":
                feedbackAo.type = 5;
                break;
            case "vip":
                feedbackAo.type = 6;
                break;
            default:
                feedbackAo.type = 0;
                break;
        }
        // Success and both failure paths each hide the loading dialog, show a toast and close the
        // screen, so the user never stays on the form after a send.
        HomeRequests.submitFeedback(feedbackAo, new RetrofitCallback<Object>() {

            @Override
            public void onSuccess(Object o) {
                LoadingDialog.getInstance(mContext).hide();
                ToastUtils.show(FeedbackActivity.this.mContext, getString(R.string.str_feedback_success), Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                super.onError(errCode, errorMsg);
                LoadingDialog.getInstance(mContext).hide();
                ToastUtils.show(FeedbackActivity.this.mContext, getString(R.string.str_feedback_failed), Toast.LENGTH_SHORT);
                finish();

            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                LoadingDialog.getInstance(mContext).hide();
                ToastUtils.show(FeedbackActivity.this.mContext, getString(R.string.str_feedback_failed), Toast.LENGTH_SHORT);
                finish();

            }
        });
    }

    /**
     * The picker callback adds the path right away but redraws through runOnUiThread, so the grid
     * is rebuilt on the UI thread whichever thread delivers the result.
     */
    private void initPhotoPicker() {
        photoPicker = new PhotoPicker(this);
        photoPicker.setCallback(new PhotoPicker.PhotoPickCallback() {
            @Override
            public void onPhotoPicked(String path) {
                selectedPaths.add(path);
                FeedbackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshPicList();
                    }
                });
            }
        });
    }

    /**
     * 刷新图片列表
     */
    private void refreshPicList() {
        picContainer.removeAllViews();

        // Example: a 1080px-wide screen at 3x density loses 144px, leaving 936, so each tile is
        // 312px square and the divider is 234px tall.
        int maxWidth = (ScreenUtils.getScreenWidth(AppContextHolder.getContext()) - DimenUtils.dp2px(AppContextHolder.getContext(), 48.0F));//屏幕宽度减去 48dp
        // 添加图片步骤
        LayoutInflater inflater = getLayoutInflater();
        // With no photos only the add tile is drawn; the divider set here stays on the container
        // for later rebuilds, because removeAllViews removes children, not the divider.
        if (selectedPaths.size() == 0) {
            picContainer.removeAllViews();
            GradientDrawable gd = new GradientDrawable();
            // The 10px width is the horizontal gap that SHOW_DIVIDER_MIDDLE puts between
            // neighbouring tiles.
            gd.setSize(10, maxWidth / 4);
            picContainer.setDividerDrawable(gd);
            picContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            final View itemView = inflater.inflate(R.layout.item_publish_pic, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = maxWidth / 3;
            lp.height = maxWidth / 3;
            itemView.setLayoutParams(lp);
            itemView.findViewById(R.id.iv_bg_item_publish).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.iv_add_item_publish).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.iv_delete_item_publish).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_lock_item_publish).setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicturePicker();
                }
            });
            picContainer.addView(itemView);
        }
        // 图片一排需要显示3图片并且最后一格显示添加按钮
        for (int i = 0; i < selectedPaths.size(); i++) {
            final View itemView = inflater.inflate(R.layout.item_publish_pic, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = maxWidth / 3;
            lp.height = maxWidth / 3;
            itemView.setLayoutParams(lp);
            // Thumbnail tiles hide the add background and icon and show only the picture and a
            // delete button.
            CamdyImageView ivpic = itemView.findViewById(R.id.iv_pic_item_publish);
            itemView.findViewById(R.id.iv_bg_item_publish).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_add_item_publish).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_delete_item_publish).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.iv_lock_item_publish).setVisibility(View.GONE);
            ImageLoader.loadImageResized(ivpic, selectedPaths.get(i));

            // The index is safe to capture because every delete rebuilds all tiles, so no tile
            // keeps a stale position after a removal.
            final int index = i;
            itemView.findViewById(R.id.iv_delete_item_publish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPaths.remove(index);//从集合中移除一项数据即可刷新图片列表
                    refreshPicList();
                }
            });

            // Tapping a thumbnail does nothing; only its delete icon reacts.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            picContainer.addView(itemView);
        }

        // 最后一格有添加图片
        if (selectedPaths.size() != 0 && selectedPaths.size() < 3) {
            final View itemView = inflater.inflate(R.layout.item_publish_pic, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = maxWidth / 3;
            lp.height = maxWidth / 3;
            itemView.setLayoutParams(lp);
            itemView.findViewById(R.id.iv_bg_item_publish).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.iv_add_item_publish).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.iv_delete_item_publish).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_lock_item_publish).setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicturePicker();
                }
            });
            picContainer.addView(itemView);
        }
    }

    /**
     * 打开图片选择器
     */
    private void openPicturePicker() {
        // With permission already granted the picker is initialised and opened for one photo;
        // otherwise the request flow opens it once permission is granted.
        if (hasStoragePermission()) {
            photoPicker.init();
            photoPicker.openPicker(1);
        } else {
            storagePermissionTask();
        }
    }

    /**
     * 是否有访问手机内存的权限
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, PermissionNames.STORAGE_PERMISSIONS);
    }

    /**
     * 返回时以取消结果关闭页面
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * 通过代理 Fragment 请求存储权限，授权后打开图片选择器
     */
    @AfterPermissionGranted(123)
    private void storagePermissionTask() {
        PermissionRequest request = new PermissionRequest(PermissionNames.STORAGE_PERMISSIONS, 123, "FillUserInfo", 1002);
        // A proxy fragment runs the permission request; on grant it opens the picker for one photo
        // without calling init, and on denial nothing happens.
        XYPermissionProxyFragment proxyFragment =
                XYPermissionProxyFragment.newInstance(request, new XYPermissionProxyFragment.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                        photoPicker.openPicker(1);
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
                    }
                });
        // commitNowAllowingStateLoss attaches the fragment at once so the request starts right
        // away, even after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, proxyFragment)
                .commitNowAllowingStateLoss();
    }

    private void exit() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results come back through the activity and are handed to the picker, which
        // reports the chosen path through the callback set in initPhotoPicker.
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }

    }
}
