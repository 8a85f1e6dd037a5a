/*
 * Profile editing screen: it loads the stored user record into working fields and views, and shows
 * secret and album counts from intent extras. Edits arrive from three places: the avatar picker,
 * the birthday picker, and EventBus events posted by the child editor screens. saveProfile first
 * uploads a local avatar if needed, then submitUserEdit sends the working fields to the server. On
 * success it rewrites the stored record and posts a UserUpdateEvent, which this activity also
 * receives, so the screen reloads from saved data. EventBus registration starts in initViews and
 * ends in onDestroy.
 */
package com.telritix.metu.metu.mine.edit;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.KeyboardUtils;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.image.ImageLoader;
import com.telritix.metu.common.user.RegisterBean;
import com.telritix.metu.common.user.UserInfoBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.common.widget.ConfirmDialog;
import com.telritix.metu.metu.R;
import com.telritix.metu.metu.event.UserUpdateEvent;
import com.telritix.metu.metu.utils.BirthdayUtils;
import com.telritix.metu.metu.helper.UploadCallback;
import com.telritix.metu.metu.helper.UploadHelper;
import com.telritix.metu.metu.mine.BirthdayPicker;
import com.telritix.metu.metu.mine.data.EditApi;
import com.telritix.metu.metu.mine.data.EventPhotoEdit;
import com.telritix.metu.metu.mine.data.GoddessDetail;
import com.telritix.metu.metu.mine.data.SecretPicBean;
import com.telritix.metu.metu.mine.data.UpAnchorInfoAo;
import com.telritix.metu.metu.mine.data.UserEditAo;
import com.telritix.metu.metu.permission.Permission;
import com.telritix.metu.metu.permission.PermissionRequest;
import com.telritix.metu.metu.permission.XYPermissionProxyFragment;
import com.telritix.metu.metu.widget.LoadingDialog;
import com.telritix.metu.metu.widget.picker.MediaPicker;
import com.telritix.service.base.ServiceLocator;
import com.telritix.service.rongim.IRongIMService;
import com.dynamicload.framework.util.ContextHolder;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * <pre>
 * desc   : 资料编辑页面
 * </pre>
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private View rootView;
    private ImageView backButton;
    private TextView saveText;
    private TextView nicknameText;
    private TextView ageText;
    private TextView bioText;
    private TextView secretText;
    private ImageView ivAvatar;
    /**
     * Created in initAvatarPicker. It only learns of picker results because onActivityResult
     * forwards them to it.
     */
    private MediaPicker avatarPicker;
    private ConfirmDialog confirmDialog;

    private RelativeLayout changeAvatarLayout;
    private RelativeLayout profileLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout bioLayout;
    private RelativeLayout secretLayout;
    private RelativeLayout albumLayout;
    private RelativeLayout ageLayout;
    private TextView albumText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_info_new;
    }

    /**
     * Lists taken from intent extras. Either may be null when the extra is absent. They are passed
     * on unchanged to the album and secret editors.
     */
    private ArrayList<SecretPicBean> secrets;
    private ArrayList<SecretPicBean> albums;

    @Override
    protected void initViews() {
        // Registered before any child screen can be opened, so events posted by those editors
        // reach this activity's subscribers.
        EventBus.getDefault().register(this);
        secrets = (ArrayList<SecretPicBean>) getIntent().getSerializableExtra("secrets");
        albums = (ArrayList<SecretPicBean>) getIntent().getSerializableExtra("albums");
        rootView = findViewById(R.id.rl_root);
        backButton = findViewById(R.id.iv_back);
        saveText = findViewById(R.id.tv_save);

        ivAvatar = findViewById(R.id.iv_avatar);
        ageText = findViewById(R.id.tv_age);
        nicknameText = findViewById(R.id.tv_nickname);
        bioText = findViewById(R.id.tv_bio);
        secretText = findViewById(R.id.tv_secret);
        albumText = findViewById(R.id.tv_album);

        changeAvatarLayout = findViewById(R.id.rl_change_avatar);
        profileLayout = findViewById(R.id.rel_profile);
        nicknameLayout = findViewById(R.id.rel_nickname);
        albumLayout = findViewById(R.id.rel_album);
        secretLayout = findViewById(R.id.rel_secret);
        bioLayout = findViewById(R.id.rel_bio);
        ageLayout = findViewById(R.id.rel_age);

        TextView titleView = findViewById(R.id.tv_center);
        titleView.setText("Edit");

        rootView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // The save button starts hidden. The edit handlers later restyle it through alpha and
        // colour only.
        saveText.setVisibility(View.GONE);
        changeAvatarLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        bioLayout.setOnClickListener(this);
        secretLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);

        // String.valueOf gets either "" or a boxed size, so a null list shows empty text and a
        // three-item list shows "3".
        secretText.setText(String.valueOf(secrets == null ? "" : secrets.size()));
        albumText.setText(String.valueOf(albums == null ? "" : albums.size()));

        // Loads the profile before the picker exists. Picker callbacks read avatarUrl and
        // userInfo, which loadUserInfo fills.
        loadUserInfo();
        initAvatarPicker();
    }

    /**
     * Working copy of the profile. saveProfile and submitUserEdit send these fields rather than
     * userInfo. birthday is kept in display form and converted back to server form only at submit
     * time. edited gates the save button click.
     */
    private RegisterBean registerBean;
    private UserInfoBean userInfo;
    private String avatarUrl;
    private String nickname;
    private String birthday = "";
    private String extendInfo;
    private boolean edited = false;

    /**
     * Called at start and on every UserUpdateEvent, each time replacing the working fields with
     * the stored values. If the stored record or its userInfo is missing, it only shows a toast
     * and leaves the fields untouched.
     */
    private void loadUserInfo() {
        registerBean = UserManager.getRegisterBean(this);
        if (registerBean == null) {
            Toast.makeText(this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        userInfo = registerBean.userInfo;
        if (userInfo == null) {
            Toast.makeText(this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        avatarUrl = userInfo.headImg;
        nickname = userInfo.nickname;
        extendInfo = userInfo.extendInfo;
        birthday = BirthdayUtils.toDisplayBirthday(userInfo.birthday);
        // The views are looked up in initViews before this is first called, so this check only
        // guards calls made before then.
        if (null != nicknameText) {
            ImageLoader.load(ivAvatar, userInfo.headImg);
            nicknameText.setText(userInfo.nickname);
            bioText.setText(userInfo.extendInfo);
            // Uses the raw stored birthday, which calculateAge parses as yyyy-MM-dd. Any other
            // form shows an age of 0.
            ageText.setText(String.valueOf(calculateAge(userInfo.birthday)));
        }
    }

    /**
     * With storage permission it opens the picker with argument 1. Otherwise it requests
     * permission, and the grant callback opens the picker with argument 2.
     */
    private void pickImage() {
        if (hasStoragePermission()) {
            avatarPicker.pick(1);
        } else {
            storagePermissionTask();
        }
    }

    private void initAvatarPicker() {
        avatarPicker = new MediaPicker(this);
        avatarPicker.setOnPickListener(new MediaPicker.OnPickListener() {
            @Override
            public void onPicked(final String imageUrl) {
                // Posting to the avatar view runs the UI updates and the save on the main thread,
                // whatever thread the picker reports from.
                ivAvatar.post(new Runnable() {
                    @Override
                    public void run() {
                        edited = true;
                        saveText.setAlpha(1f);
                        saveText.setTextColor(Color.parseColor("#6D28FF"));
                        avatarUrl = imageUrl;
                        ImageLoader.load(ivAvatar, imageUrl);
                        // A picked avatar is saved at once; the user does not press save first.
                        saveProfile();
                    }
                });
            }
        });
    }

    /**
     * Sends any pending anchor info, then shows the loading dialog. The dialog is hidden either by
     * the upload-failure handler or by submitUserEdit's onFinish.
     */
    private void saveProfile() {
        saveAnchorInfo();
        LoadingDialog.getInstance(mContext).show();
        // A local avatar has to be uploaded before the profile can be submitted
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http")) {
            String destFile = "headimg_" + userInfo.userId + System.currentTimeMillis() + ".jpg";
            UploadHelper.getInstance().upload(avatarUrl, new UploadCallback() {
                @Override
                public void onUploaded(String filePath, String imageUrl) {
                    // Storing the remote URL means a later save in this session skips the upload.
                    avatarUrl = imageUrl;
                    submitUserEdit(imageUrl);
                }

                @Override
                public void onFailure(String filePath, int errorCode, String errorMsg) {
                    // The upload callback's thread is not guaranteed, so Observable.just switches
                    // to the main thread before the toast and dialog calls.
                    Observable.just(true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                showError((Boolean) o);
                            }
                            public void showError(Boolean value) throws Exception {
                                Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                                LoadingDialog.getInstance(mContext).hide();
                            }
                        });
                }
            });
        } else {

            // An empty or remote avatar is submitted as is.
            submitUserEdit(avatarUrl);
        }
    }

    @Override
    protected void onPause() {
        // Hides the dialog when the screen leaves the foreground, so a request still in flight
        // does not leave it showing over another screen.
        LoadingDialog.getInstance(mContext).hide();
        super.onPause();
    }

    /**
     * Only acts after a UpAnchorInfoAo event has stored anchorInfo. It copies the current bio into
     * its description before sending. The response is ignored, and it runs before the user-info
     * request without waiting for it.
     */
    private void saveAnchorInfo() {
        if (anchorInfo != null) {
            anchorInfo.description = extendInfo;
            EditApi.updateAnchorInfo(anchorInfo, new RetrofitCallback<GoddessDetail>() {
                @Override
                public void onSuccess(GoddessDetail value) {
                }
            });
        }
    }

    /**
     * Builds the request from the working fields, with sex taken from the stored userInfo. On
     * success it re-reads the stored record, patches the same fields, saves it, broadcasts the
     * update, marks the result OK and refreshes the IM user cache. On error it shows a toast.
     * onFinish hides the loading dialog in both cases.
     */
    private void submitUserEdit(final String remoteUrl) {
        // Converted once, so the request and the locally stored record carry the same
        // server-format birthday.
        final String birth = BirthdayUtils.toServerBirthday(birthday);
        UserEditAo ao = new UserEditAo();
        ao.headImg = remoteUrl;
        ao.nickname = nickname;
        ao.sex = userInfo.sex;
        ao.birthday = birth;
        ao.userId = userInfo.userId;
        ao.extendInfo = extendInfo;
        EditApi.updateUserInfo(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                RegisterBean bean = UserManager.getRegisterBean(ContextHolder.getContext());
                bean.userInfo.headImg = remoteUrl;
                bean.userInfo.nickname = nickname;
                bean.userInfo.sex = userInfo.sex;
                bean.userInfo.birthday = birth;
                bean.userInfo.extendInfo = extendInfo;
                UserManager.saveRegisterBean(ContextHolder.getContext(), bean);
                // This activity's own userUpdateEvent subscriber receives this event and reloads
                // the views from the record saved just above.
                EventBus.getDefault().post(UserUpdateEvent.create(0));
                setResult(RESULT_OK);
                // The IM service gets the numeric id field as a string, together with the new name
                // and avatar.
                ServiceLocator.getService(IRongIMService.class)
                    .refreshUserInfo(String.valueOf(bean.userInfo.id), bean.userInfo.nickname, bean.userInfo.headImg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.getInstance(mContext).hide();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userUpdateEvent(UserUpdateEvent event) {
        loadUserInfo();
    }

    @Override
    public void onClick(View view) {
        // Tracking runs before the fast-click check, so clicks dropped by the debounce are still
        // recorded.
        Tracker.onClick(view);
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (view.equals(backButton)) {
            exit();
        } else if (view.equals(saveText)) {
            // Save does nothing until one of the edit handlers has set edited.
            if(!edited){
                return;
            }
            // If avatar, birthday or nickname is empty, the screen closes with RESULT_CANCELED
            // instead of saving.
            if(TextUtils.isEmpty(avatarUrl)||TextUtils.isEmpty(birthday)||TextUtils.isEmpty(nickname)||!edited){
                setResult(RESULT_CANCELED);
                finish();
            }else{
                saveProfile();
            }
        } else if (view.equals(ageLayout)) {
            // The picker opens with the current display-form birthday. A selection recomputes the
            // age from the picked string and saves immediately.
            BirthdayPicker picker = new BirthdayPicker(this);
            picker.setBirthday(birthday);
            picker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            picker.setOnBirthdaySelectListener(new BirthdayPicker.OnBirthdaySelectListener() {
                @Override
                public void onSelect(String date) {
                    edited = true;
                    saveText.setAlpha(1f);
                    saveText.setTextColor(Color.parseColor("#6D28FF"));
                    birthday = date;
                    ageText.setText(String.valueOf(EditUserInfoActivity.calculateAge(birthday)));
                    saveProfile();
                }
            });
        } else if (view.equals(changeAvatarLayout) || view.equals(profileLayout)) {
            pickImage();
        } else if (view.equals(rootView)) {
            KeyboardUtils.hideKeyboard(rootView);
        } else if (view.equals(bioLayout)) {
            startActivity(new Intent(mContext, EditBioActivity.class));
        } else if (view.equals(nicknameLayout)) {
            startActivity(new Intent(mContext, EditNameActivity.class));
        } else if (view.equals(albumLayout)) {
            // The lists are passed as received. eventPhotoEdit later updates only the count
            // labels, so a reopened editor gets the original lists.
            Intent intent = new Intent(mContext, EditAlbumActivity.class);
            intent.putExtra("albums", albums);
            startActivity(intent);
        } else if (view.equals(secretLayout)) {
            Intent intent = new Intent(mContext, EditSecretActivity.class);
            intent.putExtra("secrets", secrets);
            startActivity(intent);
        }
    }

    /**
     * Age in whole years from a yyyy-MM-dd string. Month and day are packed as MONTH*100+DAY
     * (MONTH is zero-based), so the packed values compare in calendar order. Example: a birthday
     * on the 15th of June packs to 515. A current day of the 10th of March packs to 210. Since 210
     * < 515, the birthday has not come yet this year, so a year difference of 24 gives age 23.
     */
    public static int calculateAge(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date birth = format.parse(date);
            int age = 0;
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            Calendar born = Calendar.getInstance();
            born.setTime(birth);

            // A birth date in the future returns 0 rather than a negative age.
            if (born.after(cal)) {
                return 0;
            }
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
            int yearBirth = born.get(Calendar.YEAR);
            int monthBirth = born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH);

            int ageDiff = yearNow - yearBirth;

            if (monthNow < monthBirth) { //当前日期在生日之前
                age = ageDiff - 1;
            } else {
                age = ageDiff;
            }
            return age;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        // Reached after any exception, including a parse failure or a null input
        // (SimpleDateFormat.parse(null) throws NullPointerException). The caller then shows 0.
        return 0;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * The dialog's save button dismisses the dialog and then saves. The other button dismisses it
     * and leaves through exit.
     */
    private void showSaveConfirmDialog() {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(getResources().getString(R.string.str_save));
        confirmDialog.setContent(getResources().getString(R.string.str_tips_des));
        confirmDialog.setPositiveButton(R.string.str_save, new ConfirmDialog.OnPositiveListener() {
            @Override
            public void onClick() {
                confirmDialog.dismiss();
                saveProfile();
            }
        });
        confirmDialog.setNegativeButton(R.string.str_no_new, new ConfirmDialog.OnNegativeListener() {
            @Override
            public void onClick() {
                confirmDialog.dismiss();
                exit();
            }
        });
        confirmDialog.show();
    }

    /**
     * Sets RESULT_CANCELED, which replaces any RESULT_OK set by an earlier successful save in this
     * session.
     */
    private void exit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The annotation's 123 matches the request code in the PermissionRequest below.
     */
    @AfterPermissionGranted(123)
    private void storagePermissionTask() {
        XYPermissionProxyFragment fragment = XYPermissionProxyFragment.newInstance(
            new PermissionRequest(Permission.STORAGE_PERMISSIONS, 123,
                "FillUserInfo",
                1002
            ),
            new XYPermissionProxyFragment.PermissionCallback() {
                @Override
                public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                    avatarPicker.pick(2);
                }

                @Override
                public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
                }
            });
        // Adds the proxy fragment synchronously and tolerates a saved instance state, so the
        // request starts even if the activity is already stopping.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
            .commitNowAllowingStateLoss();
    }


    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Permission.STORAGE_PERMISSIONS);
    }

    /**
     * Forwarded so the picker receives the result of the screen it launched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (avatarPicker != null) {
            avatarPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initViews, so events stop reaching this instance once it
        // is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Null until a UpAnchorInfoAo event arrives. After that, every saveProfile also sends it.
     */
    private UpAnchorInfoAo anchorInfo;

    /**
     * Marks the profile as edited and keeps the anchor info for the next save, but does not save
     * by itself. If mLists is non-empty and its first entry differs from the current avatar, that
     * entry becomes the avatar shown and later submitted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpAnchorInfoAo(UpAnchorInfoAo upAnchorInfoAo) {
        saveText.setAlpha(1f);
        saveText.setTextColor(Color.parseColor("#6D28FF"));
        edited = true;
        this.anchorInfo = upAnchorInfoAo;
        if(this.anchorInfo.mLists.size()>0&&!this.anchorInfo.mLists.get(0).equals(avatarUrl)){
            avatarUrl = this.anchorInfo.mLists.get(0);
            ImageLoader.load(ivAvatar, avatarUrl);
        }
    }

    /**
     * Only the count labels change. A null list in the event leaves its label as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventPhotoEdit(EventPhotoEdit eventPhotoEdit) {
        if (eventPhotoEdit.secrets != null) {
            secretText.setText(String.valueOf(eventPhotoEdit.secrets.size()));
        }
        if (eventPhotoEdit.albums != null) {
            albumText.setText(String.valueOf(eventPhotoEdit.albums.size()));
        }
    }
}
