/*
 * Shows the signed-in user's stored profile (avatar, nickname, bio, age, language, and album and
 * secret photo counts) and lets each part be changed. Nickname, bio, language, album and secret
 * edits happen in other activities, and this screen catches up through onResume and EventBus
 * events. Avatar and birthday picks go through uploadAvatarAndSave, which sends any pending anchor
 * info, uploads a local image when needed and then calls submitUserEdit. On success,
 * submitUserEdit writes the stored RegisterBean and posts CountFactory, which brings this activity
 * back into loadUserInfo. The editing state in avatarUrl, birthday, nickname and extendInfo is
 * reloaded from the store on each of those passes.
 */
package com.belrivex.dorvolio.dorvolio.mine.edit;

import android.app.Activity;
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

import com.dynamicload.framework.util.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.KeyboardUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.xiaoying.common.Utils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.PermissionNames;
import com.belrivex.dorvolio.common.widget.ConfirmDialog;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.event.CountFactory;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.helper.OssUploadHelper;
import com.belrivex.dorvolio.dorvolio.helper.OssUploadListener;
import com.belrivex.dorvolio.dorvolio.home.LanguageSelectActivity;
import com.belrivex.dorvolio.dorvolio.mine.DatePickerPopView;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.UpAnchorInfoAo;
import com.belrivex.dorvolio.dorvolio.mine.data.UserEditAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEditAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEventPhotoEdit;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.dorvolio.permission.PermissionRequest;
import com.belrivex.dorvolio.dorvolio.permission.XYPermissionProxyFragment;
import com.belrivex.dorvolio.dorvolio.utils.DateUtils;
import com.belrivex.dorvolio.dorvolio.widget.picker.ImagePicker;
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
 * Profile editing screen. Avatar and birthday changes are uploaded and saved as soon as they are
 * picked. Changes made on other screens come back through EventBus (UpAnchorInfoAo,
 * DorvolioEventPhotoEdit, CountFactory), so this activity must stay registered from afterInject to
 * onDestroy.
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView ivAvatar;
    private TextView ageText;

    private TextView nicknameText;
    private TextView bioText;

    private TextView albumText;
    private TextView secretText;

    private TextView languageText;

    private ImageView avatarBgView;

    private TextView saveText;
    /**
     * Banner asking the user to update their profile; loadUserInfo decides its visibility from
     * checkIsUpdate.
     */
    private RelativeLayout tipsTopLayout;


    private View root;
    /**
     * Holds either a local file path from the picker or a remote address; uploadAvatarAndSave
     * tells them apart by the "http" prefix.
     */
    private String avatarUrl;
    /**
     * Kept in picker format (DateUtils.toPickerDate) and converted with toServerDate for the
     * request and for calculateAge; it starts empty until loadUserInfo fills it.
     */
    private String birthday = "";
    private String nickname;
    private String extendInfo;
    /**
     * Set by an avatar pick, a date pick or an UpAnchorInfoAo event; a tap on the save text is
     * ignored while it is false.
     */
    private boolean changed = false;
    private UserInfoBean userInfo;
    private RegisterBean registerBean;

    private RelativeLayout nicknameLayout;
    private RelativeLayout secretLayout;
    private RelativeLayout albumLayout;
    private RelativeLayout languageLayout;
    private RelativeLayout bioLayout;
    private RelativeLayout ageLayout;

    /**
     * Both lists come from the launching intent and may be null; they are passed on unchanged to
     * the album and secret editors.
     */
    private ArrayList<DorvolioSecretPicBean> secrets;
    private ArrayList<DorvolioSecretPicBean> albums;
    private ImagePicker imagePicker;

    private ConfirmDialog saveDialog;

    /**
     * Last UpAnchorInfoAo received; saveAnchorInfo resends it on every uploadAvatarAndSave call
     * until the activity ends.
     */
    private UpAnchorInfoAo upAnchorInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_info_new;
    }

    @Override
    protected void afterInject() {

        // Paired with the unregister in onDestroy; the three @Subscribe methods receive events
        // only between these two calls.
        EventBus.getDefault().register(this);
        // Unchecked casts of Serializable extras; an absent extra leaves the field null.
        secrets = (ArrayList<DorvolioSecretPicBean>) getIntent().getSerializableExtra("secrets");
        albums = (ArrayList<DorvolioSecretPicBean>) getIntent().getSerializableExtra("albums");

        root = findViewById(R.id.rl_root);
        backButton = (ImageView) findViewById(R.id.iv_back);
        saveText = findViewById(R.id.tv_save);
        ivAvatar = findViewById(R.id.iv_avatar);
        ageText = findViewById(R.id.tv_age);
        nicknameText = findViewById(R.id.tv_nickname);
        bioText = findViewById(R.id.tv_bio);
        secretText = findViewById(R.id.tv_secret);
        languageText = findViewById(R.id.tv_language);
        albumText = findViewById(R.id.tv_album);

        avatarBgView = findViewById(R.id.iv_avatar_bg);

        nicknameLayout = findViewById(R.id.rel_nickname);
        albumLayout = findViewById(R.id.rel_album);
        secretLayout = findViewById(R.id.rel_secret);
        tipsTopLayout = findViewById(R.id.rl_tips_top);
        languageLayout = findViewById(R.id.rel_language);
        bioLayout = findViewById(R.id.rel_bio);
        /*开关简介*/
        bioLayout.setVisibility(View.GONE);

        ageLayout = findViewById(R.id.rel_age);

        TextView centerTextView = (TextView) findViewById(R.id.tv_center);
        centerTextView.setText(AppContextHolder.getContext().getResources().getString(R.string.str_edit));
        root.setOnClickListener(this);

        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        saveText.setVisibility(View.GONE);
        avatarBgView.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        bioLayout.setOnClickListener(this);
        secretLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);

        // With no albums passed in, the count is requested as the first page of 10 with allAction
        // 1, and the label shows the size of the returned list.
        if (albums == null) {

            DorvolioEditAo dorvolioEditAo = new DorvolioEditAo();
            dorvolioEditAo.userId = UserStore.getUserId();
            dorvolioEditAo.token = UserStore.getRegister(this).token;
            dorvolioEditAo.page = 1;
            dorvolioEditAo.pageSize = 10;
            dorvolioEditAo.allAction = 1;

            MineApi.getAlbums(dorvolioEditAo, new RetrofitCallback<List<DorvolioSecretPicBean>>() {
                @Override
                public void onSuccess(List<DorvolioSecretPicBean> t) {

                    albumText.setText(String.valueOf(t == null ? "" : t.size()));
                }
            });
        }

        // Runs right after the request above starts, so with null albums the label is first blank
        // (String.valueOf("")) until onSuccess overwrites it.
        albumText.setText(String.valueOf(albums == null ? "" : albums.size()));

        loadUserInfo();
        setupImagePicker();

    }

    /**
     * Runs from afterInject, onResume and the CountFactory subscriber; each run replaces the
     * editing fields with stored values, so any unsaved local value is dropped. A missing
     * RegisterBean or userInfo shows a toast and leaves every field as it was.
     */
    private void loadUserInfo() {
        registerBean = UserStore.getRegister(this);
        if (registerBean == null) {
            Toast.makeText(this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        userInfo = registerBean.userInfo;

        if (userInfo == null) {
            Toast.makeText(this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        } else {

            // The banner needs user level 2 or above and the remote config value to read exactly
            // 1; Integer.parseInt requires that value to be an integer string.
            if (userInfo.level >= 2 && !TextUtils.isEmpty(AppConfigs.getConfigValue("is_show_userinfo_update_tip"))
                    && Integer.parseInt(AppConfigs.getConfigValue("is_show_userinfo_update_tip")) == 1) {
                // Any nonzero result (1 or 2) shows the banner.
                int mSex = checkIsUpdate(userInfo.nickname, userInfo.headImg);
                if (mSex != 0) {
                    tipsTopLayout.setVisibility(View.VISIBLE);
                } else {
                    tipsTopLayout.setVisibility(View.GONE);
                }
            } else {
                tipsTopLayout.setVisibility(View.GONE);
            }
        }

        avatarUrl = userInfo.headImg;
        nickname = userInfo.nickname;
        extendInfo = userInfo.extendInfo;
        // Stored birthday is in server format; the picker format is kept here and converted back
        // on submit.
        birthday = DateUtils.toPickerDate(userInfo.birthday);

        if (nicknameText != null) {
            ImageLoader.loadImage(ivAvatar, userInfo.headImg);
            // Falls back to "Hindi" when lang is empty or is a code other than the four handled
            // below.
            String langStr = "Hindi";
            if (!Utils.isEmpty(userInfo.lang)) {

                switch (userInfo.lang) {
                    case "hi":
                        langStr = "Hindi";
                        break;
                    case "ta":
                        langStr = "Tamil";
                        break;
                    case "te":
                        langStr = "Telugu";
                        break;
                    case "ma":
                        langStr = "Malayalam";
                        break;
                }
            }
            languageText.setText(langStr);
            nicknameText.setText(userInfo.nickname);
            bioText.setText(userInfo.extendInfo);
            // Reads the stored server-format birthday; an unparseable value shows 0.
            ageText.setText(String.valueOf(calculateAge(userInfo.birthday)));
        }

    }

    /**
     * With storage permission the picker opens for one image at once; otherwise
     * storagePermissionTask asks first and opens the picker only on grant.
     */
    private void openImagePicker() {
        if (hasStoragePermission()) {
            imagePicker.pickImage(1);
            return;
        }
        storagePermissionTask();
    }

    /**
     * The selection callback is posted onto ivAvatar's queue so the view updates and the save
     * start on the main thread; a pick triggers an immediate save.
     */
    private void setupImagePicker() {
        imagePicker = new ImagePicker(this);
        imagePicker.setOnImageSelectListener(new ImagePicker.OnImageSelectListener() {
            @Override
            public void onImageSelected(String imageUrl) {
                ivAvatar.post(new Runnable() {
                    @Override
                    public void run() {
                        changed = true;

                        saveText.setAlpha(1f);
                        avatarUrl = imageUrl;
                        ImageLoader.loadImage(ivAvatar, imageUrl);

                        uploadAvatarAndSave();
                    }
                });
            }
        });
    }

    /**
     * Returns 1 when the nickname or head image is empty, without consulting the lists; otherwise
     * it adds 1 for a nickname in the built-in list and 1 for an image in the built-in list. A
     * listed nickname with a listed image gives 2, and neither gives 0.
     */
    public int checkIsUpdate(String nickname, String headImg) {
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(headImg)) {
            return 1;
        }
        int result = 0;

        String[] users = {
                "Nicholas",
                "Charles",
                "Claire",
                "Matthew",
                "Jack",
                "Richard",
                "Frankie",
                "Roger",
                "Thomas",
                "David",
        };
        // Case-sensitive exact match; the loop stops at the first hit, so the nickname adds at
        // most 1.
        for (String user : users) {
            if (user.equals(nickname)) {
                result = 1;
                break;
            }
        }

        String[] headUrls = {
                "http://images.example/default/head/1.jpg",
                "http://images.example/default/head/2.jpg",
                "http://images.example/default/head/3.jpg",
                "http://images.example/default/head/4.jpg",
                "http://images.example/default/head/5.jpg",
                "http://images.example/default/head/6.jpg"
        };
        // Adds to the nickname result instead of replacing it, which is how the total can reach 2.
        for (String headUrl : headUrls) {
            if (headUrl.equals(headImg)) {
                result += 1;
                break;
            }
        }
        return result;
    }

    /**
     * The loading dialog shown here is hidden by submitUserEdit's onFinish or by the upload
     * failure handler, so each path ends with it closed. A remote address is resubmitted as is; a
     * local path is uploaded first, and the returned address replaces avatarUrl before the submit.
     */
    private void uploadAvatarAndSave() {
        saveAnchorInfo();

        LoadingDialog.getInstance(mContext).show();
        // 地址头像直接提交
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
            submitUserEdit(avatarUrl);
            return;
        }
        String remotePath = "headimg_" + userInfo.userId + System.currentTimeMillis() + ".jpg";
        OssUploadHelper.getInstance().uploadHeadImage(avatarUrl, new OssUploadListener() {
            @Override
            public void onUploadSuccess(String s, String imageUrl) {
                avatarUrl = imageUrl;
                submitUserEdit(imageUrl);
            }

            @Override
            public void onUploadFailed(String localPath, int code, String message) {
                // The toast and dialog hide are handed to the main thread through a one-item
                // Observable, whatever thread the failure callback arrives on.
                Observable.just(true).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                                LoadingDialog.getInstance(mContext).hide();
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored profile each time the screen comes to the front, so values saved by
        // the editor screens show here.
        loadUserInfo();
    }

    @Override
    protected void onPause() {
        // Closes the loading dialog when the screen leaves the foreground; a request still running
        // will call hide again from onFinish.
        LoadingDialog.getInstance(mContext).hide();
        super.onPause();
    }

    /**
     * Does nothing until an UpAnchorInfoAo event has arrived; the event's description is
     * overwritten with the current bio, and the response is ignored.
     */
    private void saveAnchorInfo() {

        if (upAnchorInfo != null) {
            upAnchorInfo.description = extendInfo;
            MineApi.updateAnchorInfo(upAnchorInfo, new RetrofitCallback<DorvolioGoddessDetail>() {
                @Override
                public void onSuccess(DorvolioGoddessDetail dorvolioGoddessDetail) {
                }
            });
        }
    }

    private void submitUserEdit(final String remoteUrl) {
        // Converted once and used for both the request and the stored copy, so the two always
        // match.
        final String birth = DateUtils.toServerDate(birthday);
        UserEditAo userEditAo = new UserEditAo();
        userEditAo.headImg = remoteUrl;
        userEditAo.nickname = nickname;
        // Sex and userId are never edited here; they are copied through from the loaded profile.
        userEditAo.sex = userInfo.sex;
        userEditAo.birthday = birth;
        userEditAo.userId = userInfo.userId;
        userEditAo.extendInfo = extendInfo;

        MineApi.editUserInfo(userEditAo, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // Re-reads the store and changes only the five edited fields before saving, so
                // other stored fields stay as they are. The CountFactory post that follows reaches
                // userUpdateEvent here, which reloads the views from the just-saved data.
                RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
                registerBean.userInfo.headImg = remoteUrl;
                registerBean.userInfo.nickname = nickname;
                registerBean.userInfo.sex = userInfo.sex;
                registerBean.userInfo.birthday = birth;
                registerBean.userInfo.extendInfo = extendInfo;
                UserStore.saveRegister(AppContextHolder.getContext(), registerBean);
                EventBus.getDefault().post(CountFactory.of(0));
                setResult(Activity.RESULT_OK);
                // The IM service is keyed by userInfo.id rather than userId and gets the new
                // nickname and avatar.
                ServiceLocator.getService(IRongIMService.class)
                        .refreshUserInfo(
                                String.valueOf(registerBean.userInfo.id),
                                registerBean.userInfo.nickname,
                                registerBean.userInfo.headImg);

                // The success toast appears only for anchor accounts; other users get no
                // confirmation.
                if (registerBean.userInfo.isAnchor()) {
                    ToastUtils.show(R.string.str_success_post);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error, so the loading dialog closes on either
                // outcome.
                LoadingDialog.getInstance(mContext).hide();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userUpdateEvent(CountFactory countFactory) {
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Debounces rapid taps across every clickable view handled below.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v.equals(backButton)) {
            exit();
        } else if (v.equals(saveText)) {
            // An unchanged profile ignores the tap; a changed one missing avatar, birthday or
            // nickname is cancelled and closed rather than saved.
            if (!changed) {
                return;
            }
            if (TextUtils.isEmpty(avatarUrl)
                    || TextUtils.isEmpty(birthday)
                    || TextUtils.isEmpty(nickname)
                    || !changed) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            uploadAvatarAndSave();

        } else if (v.equals(ageLayout)) {

            // The picker opens preset to the current picker-format birthday; a selection marks the
            // screen changed, updates the age and saves straight away.
            final DatePickerPopView datePickerPopView = new DatePickerPopView(EditUserInfoActivity.this);
            datePickerPopView.setDateText(birthday);
            datePickerPopView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

            datePickerPopView.setListener(new DatePickerPopView.OnDateSelectListener() {
                @Override
                public void onDateSelected(String date) {
                    changed = true;
                    saveText.setAlpha(1f);
                    birthday = date;

                    // calculateAge expects yyyy-MM-dd, so the picker value is converted to server
                    // format first.
                    ageText.setText(String.valueOf(calculateAge(DateUtils.toServerDate(birthday))));
                    uploadAvatarAndSave();
                }
            });

        } else if (v.equals(avatarBgView)) {
            openImagePicker();
        } else if (v.equals(root)) {
            KeyboardUtils.hideKeyboard(root);
        } else if (v.equals(bioLayout)) {
            Intent bioEdit = new Intent(mContext, EditBioActivity.class);
            startActivity(bioEdit);
        } else if (v.equals(nicknameLayout)) {
            Intent nameEdit = new Intent(mContext, EditNameActivity.class);
            startActivity(nameEdit);
        } else if (v.equals(languageLayout)) {

            Intent selectIntent = new Intent(mContext, LanguageSelectActivity.class);
            // Passes the current language code so the selector can start from it.
            selectIntent.putExtra("lang", userInfo.lang);
            startActivity(selectIntent);
        } else if (v.equals(albumLayout)) {
            Intent albumIntent = new Intent(mContext, EditAlbumActivity.class);
            // The list may be null when this screen was opened without it.
            albumIntent.putExtra("albums", albums);
            startActivity(albumIntent);
        } else if (v.equals(secretLayout)) {
            Intent secretIntent = new Intent(mContext, EditSecretActivity.class);
            secretIntent.putExtra("secrets", secrets);
            startActivity(secretIntent);
        }
    }


    /**
     * Expects "yyyy-MM-dd". A parse failure, a null input (any other exception) or a future date
     * gives 0. The age counts full years, taking one off when today's month and day are before the
     * birth month and day. For example, a birthday in July, seen in April twenty-four years later,
     * gives 23.
     */
    public static int calculateAge(String strBirthDay) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");


        try {
            Date birthday = simpleDateFormat.parse(strBirthDay);
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            Calendar birth = Calendar.getInstance();
            birth.setTime(birthday);
            // The parsed birthday is midnight of that date, so a birthday falling on today is not
            // after now and is aged normally.
            if (birth.after(today)) {  //用生日作比较，如果生日在当前时间的后面，年龄定义为0岁
                return 0;
            } else {
                //通过日期比较年份
                int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);

                int todayMonth = today.get(Calendar.MONTH);
                int birthMonth = birth.get(Calendar.MONTH);
                // For someone born on the 15th of a month and checked on the 10th of that same
                // month 30 years later, age is 30, the months are equal and 10 < 15, so the result
                // is 29.
                return todayMonth < birthMonth || (todayMonth == birthMonth
                        && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
                        ? age - 1 : age;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels and closes, because avatar and birthday changes are already sent
        // when picked.
        exit();
    }

    private void showSaveDialog() {
        saveDialog = new ConfirmDialog(this);
        saveDialog.setStartButtonText(getResources().getString(R.string.str_save));
        saveDialog.setDescription(getResources().getString(R.string.str_tips_des));
        saveDialog.setStartButton(R.string.str_save, new ConfirmDialog.OnStartClickListener() {
            @Override
            public void onClick() {
                saveDialog.dismiss();
                uploadAvatarAndSave();
            }
        });
        saveDialog.setEndButton(R.string.str_no_new, new ConfirmDialog.OnEndClickListener() {
            @Override
            public void onClick() {
                saveDialog.dismiss();
                exit();
            }
        });

        saveDialog.show();
    }

    private void exit() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    /**
     * Request code 123 matches the annotation, so EasyPermissions can call this method again after
     * a grant. The proxy fragment is added synchronously, even after state is saved, and performs
     * the request. A grant opens the picker for one image, and a denial does nothing.
     */
    @AfterPermissionGranted(123)
    private void storagePermissionTask() {
        XYPermissionProxyFragment permissionFragment = XYPermissionProxyFragment.newInstance(
                new PermissionRequest(
                        PermissionNames.STORAGE,
                        123,
                        "FillUserInfo",
                        1002),

                new XYPermissionProxyFragment.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                        imagePicker.pickImage(1);
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

                    }
                });
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, permissionFragment)
                .commitNowAllowingStateLoss();
    }

    private boolean hasStoragePermission() {
        // Checks the whole storage permission group through EasyPermissions.
        return EasyPermissions.hasPermissions(this, PermissionNames.STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            // Forwards every result to the picker, which returns the chosen image through the
            // listener set in setupImagePicker.
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpAnchorInfoAo(UpAnchorInfoAo upAnchorInfo) {
        saveText.setAlpha(1f);
        saveText.setTextColor(Color.parseColor("#6D28FF"));
        changed = true;
        this.upAnchorInfo = upAnchorInfo;

        if (this.upAnchorInfo.mLists.size() > 0 && !this.upAnchorInfo.mLists.get(0).equals(avatarUrl)) {
            avatarUrl = this.upAnchorInfo.mLists.get(0);
            ImageLoader.loadImage(ivAvatar, avatarUrl);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventPhotoEdit(DorvolioEventPhotoEdit mLists) {

        if (mLists.secrets != null) {
            secretText.setText(String.valueOf(mLists.secrets.size()));
        }
        if (mLists.albums != null) {
            albumText.setText(String.valueOf(mLists.albums.size()));
        }
    }
}
