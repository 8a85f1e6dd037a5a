/*
 * Activity that lets the user edit their album pictures as a three-column grid of slots, padded or
 * trimmed to maxCoverCount. Slots come from MineApi.getAlbums and live in the shared covers list,
 * which the click callbacks edit in place before refreshing the adapter. Tapping a slot runs
 * storage permission, then ImagePicker, then the OSS upload, then MineApi.editAlbum, and the new
 * picture replaces that slot. The close icon removes a picture through editAlbum and appends a
 * placeholder slot. On back, if any server edit succeeded, the real pictures are posted on
 * EventBus and the screen closes.
 */
package com.belrivex.dorvolio.dorvolio.mine.edit;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dynamicload.framework.util.AppContextHolder;
import com.google.gson.Gson;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.util.PermissionNames;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.dorvolio.common.widget.SpacingItemDecoration;
import com.belrivex.dorvolio.dorvolio.dialog.DeleteAlbumDialog;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.helper.OssUploadHelper;
import com.belrivex.dorvolio.dorvolio.helper.OssUploadListener;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEditAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEventPhotoEdit;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.dorvolio.mine.helper.TitleBarHelper;
import com.belrivex.dorvolio.dorvolio.mine.helper.adapter.SecretPicAdapter;
import com.belrivex.dorvolio.dorvolio.permission.PermissionRequest;
import com.belrivex.dorvolio.dorvolio.permission.XYPermissionProxyFragment;
import com.belrivex.dorvolio.dorvolio.widget.picker.ImagePicker;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 编辑相册
 */
public class EditAlbumActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    /**
     * Slot list shown by the grid; placeholder slots carry SecretPicAdapter.defaultUrl as their
     * url, which is how the code tells empty slots from real pictures.
     */
    public List<DorvolioSecretPicBean> covers;
    public SecretPicAdapter adapter;
    private ImagePicker imagePicker;
    private RegisterBean registerBean;
    private String imagePath;
    /**
     * Slot last tapped; set by the item click before the picker opens and read only when the
     * upload finishes, to pick the slot that gets replaced.
     */
    private int selectedIndex;
    private UserInfoBean userInfo;
    /**
     * Set to true only after a successful editAlbum call; decides whether leaving the screen posts
     * the edited albums or just finishes.
     */
    public boolean dataChanged;
    /**
     * Slot count the grid is padded or trimmed to in loadAlbums; with 1, the grid always shows
     * exactly one slot after loading.
     */
    private int maxCoverCount = 1;
    public String TAG = "upLoad";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_anchor_info;
    }

    @Override
    protected void afterInject() {
        // Initial slots from the launching intent; loadAlbums replaces this list once the server
        // answers.
        covers = (ArrayList<DorvolioSecretPicBean>) getIntent()
                .getSerializableExtra("albums");
        registerBean = UserStore.getRegister(this);
        // Without a stored registration the method returns early, so the picker, title bar and
        // grid are never set up and loadAlbums never runs.
        if (registerBean == null) {
            Toast.makeText(this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        userInfo = registerBean.userInfo;
        if (userInfo == null) {
            Toast.makeText(this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        }


        // The picker must exist before any slot click, since openImagePicker and the permission
        // callback call it directly.
        initImagePicker();

        TitleBarHelper titleBarHelper = new TitleBarHelper(this);
        titleBarHelper.setTitle(AppContextHolder.getContext().getResources().
                getString(R.string.str_albums));
        titleBarHelper.hideSave();

        recyclerView = findViewById(R.id.recyclerView);
        // Four dp of spacing on every side of each cell.
        int dp4 = ScreenUtils.dpToPx(this, 4);
        recyclerView.addItemDecoration(new SpacingItemDecoration(dp4, dp4, dp4, dp4));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);



        // The adapter starts empty and is filled by setNewData in loadAlbums.
        adapter = new SecretPicAdapter(null);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter listAdapter, final View view, final int position) {
                // Only the close icon inside a cell asks for deletion; taps elsewhere on a cell go
                // to the item click listener.
                if (view.getId() == R.id.iv_close) {
                    DeleteAlbumDialog dialog = new DeleteAlbumDialog(EditAlbumActivity.this);
                    dialog.setStartButtonListener(new DeleteAlbumDialog.OnStartButtonClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });

                    dialog.setEndButtonListener(new DeleteAlbumDialog.OnEndButtonClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            LoadingDialog.getInstance(mContext).show();
                            DorvolioEditAo params = new DorvolioEditAo();
                            params.userId = UserStore.getRegister(mContext).userInfo.userId;
                            params.token = UserStore.getRegister(mContext).token;

                            // The delete request sends one address item holding only the slot's
                            // sort, with no address, plus deleteId set to the slot's id; for a
                            // slot with sort 0 and id "7" the body lists [{sort:0}] and deleteId
                            // "7".
                            List<DorvolioEditAo.AddressItem> jsonPics = new ArrayList<>();
                            DorvolioEditAo.AddressItem jsonPic = new DorvolioEditAo.AddressItem();
                            jsonPic.sort = covers.get(position).sort;
                            jsonPics.add(jsonPic);
                            Gson sGson = new Gson();
                            String jsonString = sGson.toJson(jsonPics);
                            params.deleteId = covers.get(position).id;
                            params.newAddress = jsonString;
                            params.allAction = 1;

                            MineApi.editAlbum(params, new RetrofitCallback<Map<String, String>>() {
                                @Override
                                public void onSuccess(Map<String, String> stringStringMap) {
                                    // The answer can arrive after the screen is gone; returning
                                    // here keeps the dialog and list from being touched then.
                                    if (isDestroyed() || isFinishing()) {
                                        return;
                                    }
                                    LoadingDialog.getInstance(mContext).hide();
                                    if (userInfo.isAnchor()) {
                                        ToastUtils.show(R.string.str_success_post);
                                    }
                                    dataChanged = true;

                                    // Removing the slot and appending a placeholder keeps the slot
                                    // count unchanged; with maxCoverCount 1, [picture] becomes
                                    // [placeholder].
                                    if (listAdapter != null && covers != null) {
                                        covers.remove(position);
                                        covers.add(new DorvolioSecretPicBean(
                                                SecretPicAdapter.defaultUrl));
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    super.onError(code, msg);
                                    if (isDestroyed() || isFinishing()) {
                                        return;
                                    }
                                    LoadingDialog.getInstance(mContext).hide();
                                }
                            });

                        }
                    });
                    dialog.show();
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored before the picker opens because the upload callback needs the index
                // later.
                selectedIndex = position;
                openImagePicker();
            }
        });
        recyclerView.setAdapter(adapter);
        // 获取数据
        loadAlbums(userInfo.userId);

        // The title bar back button follows the same rule as the system back key: submit when
        // something changed, otherwise just close.
        titleBarHelper.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataChanged) {
                    submitAlbums();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Posts a DorvolioEventPhotoEdit holding only real pictures, then closes the screen. Slots
     * whose url equals the placeholder url are dropped, so [picture, placeholder] posts [picture].
     * Every url must be non-null for the equals check.
     */
    private void submitAlbums() {
        List<DorvolioSecretPicBean> beans = new ArrayList<>();
        for (int i = 0; i < covers.size(); i++) {
            if (!covers.get(i).url.equals(SecretPicAdapter.defaultUrl)) {
                beans.add(covers.get(i));
            }
        }


        // Posted as a second list holding the same beans, separate from the covers list the grid
        // keeps using.
        List<DorvolioSecretPicBean> newBeans = new ArrayList<>();
        for (DorvolioSecretPicBean bean : beans) {
            newBeans.add(bean);
        }

        DorvolioEventPhotoEdit dorvolioEventPhotoEdit = new DorvolioEventPhotoEdit();
        dorvolioEventPhotoEdit.albums = newBeans;
        EventBus.getDefault().post(dorvolioEventPhotoEdit);
        finish();

    }

    /**
     * Fetches the first page of up to 10 albums for the user, then fits the result to
     * maxCoverCount slots.
     */
    private void loadAlbums(String userId) {
        DorvolioEditAo params = new DorvolioEditAo();
        params.userId = userId;
        params.token = UserStore.getRegister(this).token;
        params.page = 1;
        params.pageSize = 10;
        params.allAction = 1;
        MineApi.getAlbums(params, new RetrofitCallback<List<DorvolioSecretPicBean>>() {
            @Override
            public void onSuccess(List<DorvolioSecretPicBean> albums) {
                // A null answer yields only placeholders, numbered by sort from 0 up to
                // maxCoverCount minus 1.
                if (albums == null) {
                    covers = new ArrayList<>();
                    for (int i = 0; i < maxCoverCount; i++) {
                        covers.add(new DorvolioSecretPicBean(SecretPicAdapter.defaultUrl, i));
                    }
                } else {
                    covers = albums;
                    // 如果covers 超过上限，删除多余的
                    if (covers.size() > maxCoverCount) {
                        for (int i = covers.size() - 1; i >= maxCoverCount; i--) {
                            covers.remove(i);
                        }
                    }
                }
                // 如果covers 不足上限，补充占位图
                if (covers.size() < maxCoverCount) {
                    int diff = maxCoverCount - covers.size();
                    for (int i = 0; i < diff; i++) {
                        covers.add(new DorvolioSecretPicBean(SecretPicAdapter.defaultUrl, i));
                    }
                }

                // The server list becomes the adapter's data, so later edits to covers followed by
                // notifyDataSetChanged show up in the grid.
                if (adapter != null) {
                    adapter.setNewData(covers);
                }
            }
        });
    }

    /**
     * Counts slots whose url is not the placeholder url; fewer than two real pictures shows a
     * toast and returns true, otherwise returns false.
     */
    private boolean hasTooFewCovers() {
        int coverCount = 0;
        for (int i = 0; i < covers.size(); i++) {
            if (!covers.get(i).url.equals(SecretPicAdapter.defaultUrl)) {
                coverCount += 1;
            }
        }
        if (coverCount < 2) {
            ToastUtils.show(R.string.live_onetoone_profile_add_image);
            return true;
        }
        return false;
    }

    private void openImagePicker() {
        // With storage permission the picker opens at once; without it the permission flow opens
        // the picker only when permission is granted.
        if (hasStoragePermission()) {
            imagePicker.pickImage(1);
        } else {
            storagePermissionTask();
        }
    }

    private void initImagePicker() {
        imagePicker = new ImagePicker(this);
        imagePicker.setOnImageSelectListener(new ImagePicker.OnImageSelectListener() {
            @Override
            public void onImageSelected(String imagePath) {
                EditAlbumActivity.this.imagePath = imagePath;
                // Posts uploadImage to the UI thread because it shows the loading dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    uploadImage();
                    }
                });
            }
        });
    }

    private void uploadImage() {
        LoadingDialog.getInstance(mContext).show();
        // The chosen file is uploaded first; only the returned url is sent to the server in the
        // album edit.
        OssUploadHelper.getInstance().uploadHeadImage(imagePath, new OssUploadListener() {
            @Override
            public void onUploadSuccess(String uid, final String url) {
                // The album edit and list change run on the UI thread since they touch the dialog
                // and the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DorvolioEditAo params = new DorvolioEditAo();
                        params.userId = UserStore.getRegister(mContext).userInfo.userId;
                        params.token = UserStore.getRegister(mContext).token;

                        List<DorvolioEditAo.AddressItem> jsonPics = new ArrayList<>();
                        DorvolioEditAo.AddressItem jsonPic = new DorvolioEditAo.AddressItem();
                        // The new picture takes the old slot's sort, and deleteId names the old
                        // slot's id, so one request swaps the picture in place.
                        jsonPic.sort = covers.get(selectedIndex).sort;
                        jsonPic.address = url;
                        jsonPics.add(jsonPic);
                        Gson sGson = new Gson();
                        String jsonString = sGson.toJson(jsonPics);
                        params.deleteId = covers.get(selectedIndex).id;
                        params.newAddress = jsonString;
                        params.allAction = 1;

                        MineApi.editAlbum(params, new RetrofitCallback<Map<String, String>>() {
                            @Override
                            public void onSuccess(Map<String, String> stringStringMap) {
                                LoadingDialog.getInstance(mContext).hide();

                                dataChanged = true;
                                if (userInfo.isAnchor()) {
                                    ToastUtils.show(R.string.str_success_post);
                                }

                                if (adapter != null && covers != null) {

                                    DorvolioSecretPicBean bean = new DorvolioSecretPicBean(url);
                                    // The server returns new ids as a comma-separated string under
                                    // "addIdAll"; the first is kept, so "12,13" gives the bean id
                                    // "12".
                                    if (stringStringMap != null) {
                                        String str = stringStringMap.get("addIdAll");
                                        String[] strings = str.split(",");
                                        bean.id = strings[0];
                                    }
                                    // Remove then insert at the same index, so the new picture
                                    // stays at the tapped position and the slot count stays the
                                    // same.
                                    covers.remove(selectedIndex);
                                    covers.add(selectedIndex, bean);
                                    adapter.notifyDataSetChanged();
                                }

                            }

                            @Override
                            public void onError(int code, String msg) {
                                super.onError(code, msg);
                                LoadingDialog.getInstance(mContext).hide();
                            }

                            // The dialog is hidden here as well as in onSuccess and onError.
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                LoadingDialog.getInstance(mContext).hide();
                            }
                        });



                    }
                });
            }

            @Override
            public void onUploadFailed(String uid, int errorCode, String url) {
                // A one-item Observable moves the toast and dialog hide onto the main thread; the
                // emitted value is not used.
                Observable.just(true)
                        .observeOn(
                                AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean needRefreshToken) throws Exception {
                                Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                                LoadingDialog.getInstance(mContext).hide();
                            }
                        });


            }
        });
    }

    @Override
    public void onClick(View v) {
        // A second click in quick succession is ignored, so the picker opens only once.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        openImagePicker();
    }

    @Override
    public void onBackPressed() {
        // Submitting before the default back handling hands the edited albums to EventBus
        // subscribers as the screen closes.
        if (dataChanged) {
            submitAlbums();
        }
        super.onBackPressed();
    }


    /**
     * The annotation's code matches the request code 123 used below, tying this method to that
     * permission request.
     */
    @AfterPermissionGranted(123)
    private void storagePermissionTask() {
        PermissionRequest request = new PermissionRequest(PermissionNames.STORAGE_PERMISSIONS,
                123, "FillUserInfo", 1002);
        XYPermissionProxyFragment fragment = XYPermissionProxyFragment.newInstance(request, new XYPermissionProxyFragment.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                imagePicker.pickImage(1);
            }

            @Override
            public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
            }
        });
        // The proxy fragment is attached right away over the content view, and it runs the
        // request; when permissions are granted the picker opens, and on denial nothing happens.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, PermissionNames.STORAGE_PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the picker can read the chosen image; imagePicker stays null when
        // afterInject returned early.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
