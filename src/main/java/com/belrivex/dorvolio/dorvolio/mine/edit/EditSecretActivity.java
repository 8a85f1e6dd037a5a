/*
 * Lets the signed-in user view and replace their secret media slots in a three-column grid,
 * loading the slots from the server and trimming or padding them to coverCount. Tapping a slot
 * opens the picker. A picked image is uploaded directly. A picked video first has a frame
 * extracted and saved as its cover, then the video and that image upload in turn. Both paths end
 * in saveCover, which sends one edit request that drops the slot's old id and adds the new
 * address; the close icon sends a delete-only request. The covers list and clickedIndex are shared
 * across these asynchronous callbacks. On leaving after any change, the non-placeholder slots are
 * posted on EventBus.
 */
package com.belrivex.dorvolio.dorvolio.mine.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.quvideo.mobile.component.oss.OssUploadManager;
import com.quvideo.vivashow.library.commonutils.BitmapUtils;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.PermissionNames;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.util.ThreadUtils;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.dorvolio.common.widget.SpacingItemDecoration;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.dialog.DeleteAlbumDialog;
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
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements View.OnClickListener so any view given this activity as its listener opens the
 * picker, behind a double-tap guard.
 */
public class EditSecretActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    /**
     * Slots shown by the grid. Handlers edit this list in place and then call
     * notifyDataSetChanged. Empty slots are beans whose url equals SecretPicAdapter.defaultUrl.
     */
    public List<DorvolioSecretPicBean> covers;
    private static final int PERMISSION_REQUEST_STORAGE = 123;
    /**
     * Number of slots kept after loading. Extra server entries are dropped and shortfalls are
     * padded with placeholders; with 1, a reply of three beans keeps only the first.
     */
    private int coverCount = 1;
    public SecretPicAdapter coverAdapter;
    /**
     * Set after any successful delete or replace. It decides whether leaving the screen posts the
     * edited list.
     */
    public boolean coversChanged;

    private UserInfoBean userInfo;
    private ImagePicker mediaPicker;
    /**
     * Position of the last tapped slot. saveCover reads it only after the uploads finish, so it
     * must still name the slot the user picked.
     */
    private int clickedIndex;
    /**
     * Path of the picked image, stored here because uploadImage takes no argument.
     */
    private String pendingImagePath;
    private RegisterBean registerBean;
    /**
     * Last frame taken from a picked video; it is recycled when the next frame replaces it.
     */
    private Bitmap videoFrame = null;
    public String TAG = "upLoad";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_anchor_info;
    }

    @Override
    protected void afterInject() {
        // Set up first, ahead of any upload started from this screen.
        OssUploadManager.init(this.getApplicationContext(), null);
        // The initial slots come from the launching intent and back the adapter until loadCovers
        // supplies the server list.
        covers = (ArrayList<DorvolioSecretPicBean>) getIntent().getSerializableExtra("secrets");
        registerBean = UserStore.getRegister(this);
        // Without a stored registration or user info, setup stops after the toast. No picker,
        // adapter or listeners are created, so the screen stays empty.
        if (registerBean == null) {
            Toast.makeText(this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        userInfo = registerBean.userInfo;
        if (userInfo == null) {
            Toast.makeText(this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        initMediaPicker();
        TitleBarHelper helper = new TitleBarHelper(this);
        helper.setTitle(AppContextHolder.getContext().getResources().getString(R.string.str_secrets));
        helper.hideSave();
        recyclerView = findViewById(R.id.recyclerView);
        // 4 dp converted to pixels and applied on all four sides of each cell.
        int margin = ScreenUtils.dp2px(this, 4);
        int bottomMargin = margin;
        recyclerView.addItemDecoration(new SpacingItemDecoration(margin, margin, margin, bottomMargin));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        coverAdapter = new SecretPicAdapter(covers, true);
        coverAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Remember the slot before the picker opens; the asynchronous upload chain writes
                // its result back to this position.
                clickedIndex = position;
                openPicker();
            }
        });
        coverAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the close icon on a cell starts a deletion; other child clicks are ignored.
                if (view.getId() == R.id.iv_close) {
                    DeleteAlbumDialog deleteDialog = new DeleteAlbumDialog(EditSecretActivity.this);
                    // The start button cancels and leaves the slot untouched; the end button
                    // confirms the delete.
                    deleteDialog.setStartButtonListener(new DeleteAlbumDialog.OnStartButtonClickListener() {
                        @Override
                        public void onClick() {
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.setEndButtonListener(new DeleteAlbumDialog.OnEndButtonClickListener() {
                        @Override
                        public void onClick() {
                            deleteDialog.dismiss();
                            LoadingDialog.getInstance(mContext).show();
                            // Delete request: deleteId names the server entry to drop, and
                            // newAddress carries one JSON item with the slot's sort, flag 0, type
                            // 0 and no address.
                            DorvolioEditAo request = new DorvolioEditAo();
                            request.userId = UserStore.getRegister(mContext).userInfo.userId;
                            request.token = UserStore.getRegister(mContext).token;
                            List<DorvolioEditAo.EditItem> items = new ArrayList<>();
                            DorvolioEditAo.EditItem item = new DorvolioEditAo.EditItem();
                            item.sort = covers.get(position).sort;
                            item.flag = 0;
                            item.type = 0;
                            items.add(item);
                            Gson gson = new Gson();
                            request.deleteId = covers.get(position).id;
                            request.newAddress = gson.toJson(items);
                            MineApi.editSecretPics(request, new RetrofitCallback<Map<String, String>>() {

                                @Override
                                public void onSuccess(Map<String, String> stringStringMap) {
                                    LoadingDialog.getInstance(mContext).hide();
                                    if (userInfo.isAnchor()) {
                                        ToastUtils.showText(AppContextHolder.getContext().getString(R.string.str_success_post));
                                    }
                                    // Remove the slot and append a placeholder so the grid keeps
                                    // its slot count. With one slot, the deleted cover becomes the
                                    // single empty cell. position is the one captured at click
                                    // time, so the list must not be reordered while the request
                                    // runs.
                                    coversChanged = true;
                                    if (adapter != null && covers != null) {
                                        covers.remove(position);
                                        covers.add(new DorvolioSecretPicBean(SecretPicAdapter.defaultUrl));
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                    super.onError(code, message);
                                    // After the base callback's handling, only the loading dialog
                                    // is hidden and the list stays unchanged.
                                    LoadingDialog.getInstance(mContext).hide();

                                }
                            });
                        }
                    });
                    deleteDialog.show();
                }
            }
        });

        recyclerView.setAdapter(coverAdapter);
        // Fetch the current slots; the intent-supplied list stays visible until the reply arrives.
        loadCovers(userInfo.userId);

        helper.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title-bar back: with changes, saveCovers posts the list and finishes; otherwise
                // the screen just finishes.
                if (coversChanged) {
                    saveCovers();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Posts every real slot as a DorvolioEventPhotoEdit on the default EventBus and closes the
     * screen. A null list returns without posting or finishing.
     */
    private void saveCovers() {
        ArrayList<DorvolioSecretPicBean> allCovers = new ArrayList<>();
        if (covers == null) {
            return;
        }
        // Placeholders are recognised by their url equal to defaultUrl and left out, so
        // subscribers receive only real media.
        for (int m = 0; m < covers.size(); m++) {
            if (!covers.get(m).url.equals(SecretPicAdapter.defaultUrl)) {
                allCovers.add(covers.get(m));
            }
        }
        ArrayList<DorvolioSecretPicBean> coverBeanList = new ArrayList<>();
        for (DorvolioSecretPicBean coverBean : allCovers) {
            coverBeanList.add(coverBean);
        }

        DorvolioEventPhotoEdit dorvolioEventPhotoEdit = new DorvolioEventPhotoEdit();
        dorvolioEventPhotoEdit.secrets = coverBeanList;
        EventBus.getDefault().post(dorvolioEventPhotoEdit);
        // finish does not stop the method, so the log line after it still runs.
        finish();
        Logger.logWithTag("covers", coverBeanList.toString());

    }

    /**
     * Requests page 1 with up to 10 entries and allAction 1. It then normalises the reply to
     * exactly coverCount slots before giving it to the adapter.
     */
    private void loadCovers(String userId) {
        DorvolioEditAo request = new DorvolioEditAo();
        request.userId = userId;
        request.token = UserStore.getRegister(this).token;
        request.page = 1;
        request.pageSize = 10;
        request.allAction = 1;
        MineApi.getSecretPics(request, new RetrofitCallback<List<DorvolioSecretPicBean>>() {

            @Override
            public void onSuccess(final List<DorvolioSecretPicBean> beans) {
                // A null reply becomes coverCount placeholders, each built with its loop index as
                // the second constructor argument.
                if (beans == null) {
                    covers = new ArrayList<>();
                    for (int i = 0; i < coverCount; ++i) {
                        covers.add(new DorvolioSecretPicBean(SecretPicAdapter.defaultUrl, i));
                    }
                } else {
                    covers = beans;
                    // Trim from the end so earlier entries keep their positions. For a three-item
                    // list, removing index 2 and then index 1 leaves item 0.
                    if (covers.size() > coverCount) {
                        for (int i = covers.size() - 1; i >= coverCount; --i) {
                            covers.remove(i);
                        }
                    }
                }

                // Pad a short reply with placeholders. An empty list with coverCount 1 gains one
                // placeholder built with index 0.
                if (covers.size() < coverCount) {
                    int count = coverCount - covers.size();
                    for (int i = 0; i < count; ++i) {
                        covers.add(new DorvolioSecretPicBean(SecretPicAdapter.defaultUrl, i));
                    }
                }

                // The adapter receives the normalised list; later edits to covers redraw through
                // notifyDataSetChanged.
                if (coverAdapter != null) {
                    coverAdapter.setNewData(covers);
                }
            }
        });

    }

    private boolean isCoverCountInvalid() {
        int validate = 0;
        for (int j = 0; j < covers.size(); j++) {
            if (!(covers.get(j).equals(SecretPicAdapter.defaultUrl))) {
                validate++;
            }
        }
        if (validate < 2) {
            ToastUtils.show(R.string.live_onetoone_profile_add_image);
            return true;
        }
        return false;
    }

    /**
     * Opens the picker at once if storage access is held. Otherwise it requests access, and the
     * grant callback opens the picker with the same argument.
     */
    private void openPicker() {
        if (hasStoragePermission()) {
            mediaPicker.pickMedia(2);
        } else {
            storagePermissionTask();
        }
    }

    /**
     * Wires both picker outputs. Images go to uploadImage on the UI thread; videos have a frame
     * pulled on a background thread to serve as the cover.
     */
    private void initMediaPicker() {
        mediaPicker = new ImagePicker(this);
        mediaPicker.setOnImageSelectListener(new ImagePicker.OnImageSelectListener() {
            @Override
            public void onImageSelected(String filePath) {
                pendingImagePath = filePath;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadImage();
                    }
                });
            }
        });
        mediaPicker.setOnVideoSelectListener(new ImagePicker.OnImageSelectListener() {
            @Override
            public void onImageSelected(final String path) {
                // Extracting a frame reads the video file, so it runs off the UI thread.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            try {
                                media.setDataSource(path);
                                Bitmap bitmap = media.getFrameAtTime();
                                // A video that yields no frame is dropped silently and no upload
                                // starts.
                                if (bitmap != null) {
                                    onVideoFrame(path, bitmap);
                                }
                            } finally {
                                // release runs whether or not extraction failed, and its own
                                // exceptions are ignored.
                                try {
                                    media.release();
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while setting the source or reading the frame is
                            // printed, and the pick is abandoned.
                            e.printStackTrace();

                        }
                    }
                });
            }
        });
    }


    /**
     * Called from the background extraction thread. The previous frame is freed, unless already
     * recycled, before the new one is kept.
     */
    public void onVideoFrame(final String path, Bitmap videoFrame) {
        if (this.videoFrame != null && !this.videoFrame.isRecycled()) {
            this.videoFrame.recycle();
        }
        this.videoFrame = videoFrame;
        // Save the frame as the cover image, then upload video and cover on the UI thread
        Flowable.just(this.videoFrame)
                .map(new Function<Bitmap, Boolean>() {
                    @Override
                    public Boolean apply(Bitmap bitmap) throws Exception {
                        return BitmapUtils.saveBitmap(bitmap, mediaPicker.getOutputPath());
                    }

                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // A false result from saveBitmap ends the chain, so no upload starts and
                        // no loading dialog appears.
                        return aBoolean;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadVideo(path, mediaPicker.getOutputPath());
                    }
                });
            }
        });
    }

    /**
     * Uploads pendingImagePath and, on success, saves it into the tapped slot as type 0 with an
     * empty video address. It is skipped if the activity is closing.
     */
    private void uploadImage() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        LoadingDialog.getInstance(mContext).show();
        OssUploadHelper.getInstance().uploadHeadImage(pendingImagePath, new OssUploadListener() {
            @Override
            public void onUploadSuccess(String filePath, String fileUrl) {
                // Switch to the UI thread and recheck that the activity is alive, since the upload
                // can outlast it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        saveCover(fileUrl, 0, "");
                    }
                });
            }

            @Override
            public void onUploadFailed(String filePath, int errorCode, String errorMsg) {
                // Observing a one-item Observable on the main thread serves as the hop to the UI
                // thread for the toast and the dialog.
                Observable.just(Boolean.TRUE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                        LoadingDialog.getInstance(mContext).hide();
                    }
                });
            }
        });
    }

    /**
     * Runs two uploads in order: the video, then the saved cover frame, which starts only after
     * the video succeeds. The slot is saved as type 1, with the frame URL as address and the video
     * URL as videoAddress. A failure at either step shows the network-error toast and hides the
     * loading dialog.
     */
    private void uploadVideo(final String path, final String imagePath) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        LoadingDialog.getInstance(mContext).show();
        OssUploadHelper.getInstance().uploadHeadVideo(path, new OssUploadListener() {
            @Override
            public void onUploadSuccess(String filePath, final String fileUrl) {
                // The video URL, fileUrl, is captured here; the nested callback names its own
                // result fileUrl1 so both stay available.
                OssUploadHelper.getInstance().uploadHeadImage(imagePath, new OssUploadListener() {
                    @Override
                    public void onUploadSuccess(String filePath, String fileUrl1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }

                                saveCover(fileUrl1, 1, fileUrl);

                            }
                        });
                    }

                    @Override
                    public void onUploadFailed(String filePath, int errorCode, String errorMsg) {
                        Observable.just(Boolean.TRUE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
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
            public void onUploadFailed(String filePath, int errorCode, String errorMsg) {
                Observable.just(Boolean.TRUE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                        LoadingDialog.getInstance(mContext).hide();
                    }
                });
            }
        });
    }

    /**
     * Replaces the slot at clickedIndex in one request. It deletes the slot's current id and adds
     * an item with the same sort, the new address, flag 0 and the given type, which callers here
     * pass as 0 for images and 1 for videos.
     */
    private void saveCover(final String frontUrl, final int type, String videoAddress) {
        LoadingDialog.getInstance(mContext).show();
        DorvolioEditAo request = new DorvolioEditAo();
        request.userId = UserStore.getRegister(mContext).userInfo.userId;
        request.token = UserStore.getRegister(mContext).token;
        List<DorvolioEditAo.EditItem> items = new ArrayList<>();
        DorvolioEditAo.EditItem item = new DorvolioEditAo.EditItem();
        item.sort = covers.get(clickedIndex).sort;
        // videoAddress is set only for videos; uploadImage passes an empty string, so the field
        // stays unset.
        if (!TextUtils.isEmpty(videoAddress)) {
            item.videoAddress = videoAddress;
        }
        item.address = frontUrl;
        item.flag = 0;
        item.type = type;
        items.add(item);
        Gson gson = new Gson();
        request.deleteId = covers.get(clickedIndex).id;
        request.newAddress = gson.toJson(items);

        MineApi.editSecretPics(request, new RetrofitCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> addId) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (userInfo.isAnchor()) {
                    ToastUtils.showText(AppContextHolder.getContext().getString(R.string.str_success_post));
                }
                LoadingDialog.getInstance(mContext).hide();
                coversChanged = true;
                if (coverAdapter != null && covers != null) {
                    DorvolioSecretPicBean cover = new DorvolioSecretPicBean(frontUrl);
                    // The new id is the first comma-separated value of addIdAll, so a reply of
                    // "57,58" gives "57". With a null map, the new bean gets no id.
                    if (addId != null) {
                        String id = addId.get("addIdAll");
                        cover.id = id.split(",")[0];
                    }
                    // Removing and then inserting at the same index keeps the slot's position and
                    // the list length.
                    covers.remove(clickedIndex);
                    cover.setType(type);
                    covers.add(clickedIndex, cover);
                    coverAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                // The slot stays as it was; only the loading dialog is cleared.
                super.onError(code, message);
                LoadingDialog.getInstance(mContext).hide();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps, as judged by ClickUtils, are ignored. No slot index is set here, so a
        // save lands on the last tapped slot.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        openPicker();
    }

    @Override
    public void onBackPressed() {
        // Posts the edited list before the default back handling. An unchanged list closes without
        // an event.
        if (coversChanged) {
            saveCovers();
        }
        super.onBackPressed();
    }

    @AfterPermissionGranted(PERMISSION_REQUEST_STORAGE)
    private void storagePermissionTask() {
        // Requests storage access through a proxy fragment. The grant callback opens the picker; a
        // denial does nothing.
        XYPermissionProxyFragment proxyFragment = XYPermissionProxyFragment.newInstance(
                new PermissionRequest(
                        PermissionNames.STORAGE,
                        PERMISSION_REQUEST_STORAGE,
                        "FillUserInfo",
                        1002
                ),
                new XYPermissionProxyFragment.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

                        mediaPicker.pickMedia(2);

                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
                    }
                }
        );
        // commitNowAllowingStateLoss adds the fragment synchronously and does not throw if the
        // state was already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, proxyFragment)
                .commitNowAllowingStateLoss();
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, PermissionNames.STORAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results reach the ImagePicker only through this forwarding. mediaPicker is null
        // when setup stopped early for missing user info.
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
