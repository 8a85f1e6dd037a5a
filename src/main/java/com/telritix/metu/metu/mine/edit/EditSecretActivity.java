/*
 * Lets the signed-in user edit a three-column grid of secret photos and videos, sending each
 * change to the server as it happens. initViews builds the grid from the intent's list, and
 * loadCovers then replaces that list with the server's list padded to six slots. Tapping a slot
 * records selectedIndex and opens the picker. A picked image is uploaded directly, while a picked
 * video is uploaded along with a saved frame as its cover, and saveCover then replaces the slot on
 * the server and in covers. Removing a slot sends a delete for it, and leaving with hasChanges set
 * posts the non-empty items on EventBus before finishing.
 */
package com.telritix.metu.metu.mine.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.quvideo.mobile.component.oss.OssManager;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.ImageUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.utils.DisplayUtils;
import com.telritix.metu.common.utils.ThreadUtils;
import com.telritix.metu.common.user.RegisterBean;
import com.telritix.metu.common.user.UserInfoBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.metu.R;
import com.telritix.metu.metu.helper.UploadCallback;
import com.telritix.metu.metu.helper.UploadHelper;
import com.telritix.metu.metu.mine.ui.TopBar;
import com.telritix.metu.metu.mine.ui.adapter.SecretPicAdapter;
import com.telritix.metu.metu.mine.ui.adapter.SpaceItemDecoration;
import com.telritix.metu.metu.mine.data.EditAo;
import com.telritix.metu.metu.mine.data.EditApi;
import com.telritix.metu.metu.mine.data.EventPhotoEdit;
import com.telritix.metu.metu.mine.data.SecretPicBean;
import com.telritix.metu.metu.permission.Permission;
import com.telritix.metu.metu.permission.PermissionRequest;
import com.telritix.metu.metu.permission.XYPermissionProxyFragment;
import com.telritix.metu.metu.widget.LoadingDialog;
import com.telritix.metu.metu.widget.picker.MediaPicker;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as a View.OnClickListener so that any view given this listener opens the picker, with fast
 * repeated clicks ignored.
 */
public class EditSecretActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the grid data the adapter displays, where empty slots carry
     * SecretPicAdapter.EMPTY_URL; the whole list is replaced when loadCovers returns, and later
     * edits change it in place before notifyDataSetChanged.
     */
    public List<SecretPicBean> covers;
    public RecyclerView recyclerView;
    public SecretPicAdapter adapter;
    private UserInfoBean userInfo;
    /**
     * Set when a slot is tapped, before the picker opens, and read by saveCover only after the
     * asynchronous uploads finish.
     */
    private int selectedIndex;
    private MediaPicker mediaPicker;
    /**
     * Becomes true after any successful delete or save, and decides whether leaving the screen
     * posts the edited list.
     */
    public boolean hasChanges;
    /**
     * Keeps the last frame taken from a picked video so that the next pick can recycle it.
     */
    private Bitmap videoFrame = null;
    public String TAG = "upLoad";
    /**
     * Written by the image picker callback and read by uploadPickedImage.
     */
    private String pickedPath;
    private RegisterBean registerBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_anchor_info;
    }

    @Override
    protected void initViews() {
        // Initializes the OSS component before UploadHelper is used by any upload.
        OssManager.init(getApplicationContext(), null);
        // The serializable extra must be an ArrayList, or this cast throws.
        covers = (ArrayList<SecretPicBean>) getIntent().getSerializableExtra("secrets");
        registerBean = UserManager.getRegisterBean(this);
        // Without a registered user, or (below) without its user info, setup stops here, so the
        // picker, grid adapter, server load and back handler are never set up.
        if (registerBean == null) {
            Toast.makeText(EditSecretActivity.this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        userInfo = registerBean.userInfo;
        if (userInfo == null) {
            Toast.makeText(EditSecretActivity.this, "user info is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        initMediaPicker();

        TopBar topBar = new TopBar(this);
        topBar.setTitle("Edit");
        topBar.init();
        recyclerView = findViewById(R.id.recyclerView);
        ((TextView) findViewById(R.id.tv_photo)).setText("Secrets");
        // The same 4dp spacing is applied to every side of each cell.
        int spacing = DisplayUtils.dp2px(this, 4);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, spacing, spacing, spacing));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new SecretPicAdapter(covers, true);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Remembers which slot the picked media will replace, then opens the picker or
                // asks for storage permission.
                selectedIndex = position;
                pickImage();
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Only the close icon inside a cell deletes; other child views are ignored.
                if (view.getId() == R.id.iv_close) {
                    LoadingDialog.get(mContext).show();
                    final EditAo editAo = new EditAo();
                    editAo.userId = UserManager.getRegisterBean(mContext).userInfo.userId;
                    editAo.token = UserManager.getRegisterBean(mContext).token;
                    List<EditAo.EditItem> editItems = new ArrayList<>();
                    EditAo.EditItem editItem = new EditAo.EditItem();
                    // Deletion reuses editSecrets: deleteId carries the slot's id, and newAddress
                    // carries one item with the slot's sort, price 0, type 0 and no address.
                    editItem.sort = covers.get(position).sort;
                    editItem.price = 0;
                    editItem.type = 0;
                    editItems.add(editItem);
                    Gson gson = new Gson();
                    editAo.deleteId = covers.get(position).id;
                    editAo.newAddress = gson.toJson(editItems);
                    EditApi.editSecrets(editAo, new RetrofitCallback<Map<String, String>>() {
                        @Override
                        public void onSuccess(Map<String, String> addressUrl) {
                            LoadingDialog.get(mContext).hide();
                            hasChanges = true;
                            if (adapter != null && covers != null) {
                                // Removing the item and appending a placeholder keeps the slot
                                // count the same. For example, deleting B from [A, B, C, empty,
                                // empty, empty] gives [A, C, empty, empty, empty, empty], so the
                                // later items shift one slot left.
                                covers.remove(position);
                                covers.add(new SecretPicBean(SecretPicAdapter.EMPTY_URL));
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            // On failure only the dialog is hidden, so covers and hasChanges stay
                            // as they were.
                            super.onError(code, message);
                            LoadingDialog.get(mContext).hide();
                        }
                    });
                }
            }
        });
        recyclerView.setAdapter(adapter);
        String userFakeId = userInfo.userId;
        // Starts the server load that replaces the list just bound from the intent.
        loadCovers(userFakeId);
        topBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // If nothing changed, the screen closes without posting any event.
                if (hasChanges) {
                    postEditedSecrets();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Collects every slot whose url is not the placeholder, posts the collection as
     * EventPhotoEdit.secrets on the default EventBus and finishes; if covers is null it returns
     * without finishing.
     */
    private void postEditedSecrets() {
        ArrayList<SecretPicBean> data = new ArrayList<>();
        if (covers == null) {
            return;
        }
        for (int i = 0; i < covers.size(); i++) {
            if (!covers.get(i).url.equals(SecretPicAdapter.EMPTY_URL)) {
                data.add(covers.get(i));
            }
        }

        ArrayList<SecretPicBean> secrets = new ArrayList<>();
        for (SecretPicBean b : data) {
            secrets.add(b);
        }
        EventPhotoEdit eventPhotoEdit = new EventPhotoEdit();
        eventPhotoEdit.secrets = secrets;
        EventBus.getDefault().post(eventPhotoEdit);
        finish();
        Log.e("covers", secrets.toString());
    }

    /**
     * Requests the first page of at most 10 secrets for the given user, then stores the result in
     * covers and rebinds the adapter.
     */
    private void loadCovers(String userFakeId) {
        EditAo editAo = new EditAo();
        editAo.userId = userFakeId;
        editAo.token = UserManager.getRegisterBean(this).token;
        editAo.page = 1;
        editAo.pageSize = 10;
        EditApi.getSecrets(editAo, new RetrofitCallback<List<SecretPicBean>>() {
            @Override
            public void onSuccess(List<SecretPicBean> coverEntityList) {
                // A null response becomes six placeholders with sorts 0 to 5, so the padding step
                // below adds nothing.
                if (coverEntityList == null) {
                    covers = new ArrayList<>();
                    for (int i = 0; i < 6; i++) {
                        covers.add(new SecretPicBean(SecretPicAdapter.EMPTY_URL, i));
                    }
                } else {
                    covers = coverEntityList;
                }

                // The grid always shows at least 6 slots. If the server returns 4 items (in sort
                // order), 2 placeholders are added with the sorts after the last item's. Lists
                // longer than 6 are left unchanged.
                if (covers.size() < 6) {
                    int nullNum = 6 - covers.size();
                    for (int i = 0; i < nullNum; i++) {
                        covers.add(new SecretPicBean(SecretPicAdapter.EMPTY_URL, covers.isEmpty() ? i : covers.get(covers.size() - 1).sort + 1));
                    }
                }
                if (adapter != null) {
                    adapter.setNewData(covers);
                }

            }
        });
    }

    private boolean checkMinimumCovers() {
        int nullNum = 0;
        for (int i = 0; i < covers.size(); i++) {
            if (!covers.get(i).equals(SecretPicAdapter.EMPTY_URL)) {
                nullNum++;
            }
        }
        if (nullNum < 2) {
            ToastUtils.show(R.string.live_onetoone_profile_add_image);
            return true;
        }
        return false;
    }

    /**
     * With storage permission the picker opens at once; otherwise the permission flow opens the
     * picker only after permission is granted.
     */
    private void pickImage() {
        if (hasStoragePermission()) {
            mediaPicker.pick(2);
        } else {
            storagePermissionTask();
        }
    }

    /**
     * Registers the picker callbacks: an image goes straight to upload, while a video first has a
     * frame extracted and saved as its cover.
     */
    private void initMediaPicker() {
        mediaPicker = new MediaPicker(this);
        mediaPicker.setOnImagePickedListener(new MediaPicker.OnPickListener() {
            @Override
            public void onPicked(String path) {
                pickedPath = path;
                // Moves the upload onto the main thread so that the lifecycle check and the
                // loading dialog run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadPickedImage();

                    }
                });
            }
        });
        mediaPicker.setOnVideoPickedListener(new MediaPicker.OnPickListener() {
            @Override
            public void onPicked(final String path) {
                // Decodes the video frame off the main thread; any exception is only printed, so
                // that pick uploads nothing.
                ThreadUtils.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            media.setDataSource(path);
                            // 获取第一帧图像的bitmap对象
                            Bitmap bitmap = media.getFrameAtTime();
                            if (bitmap != null) {
                                processVideoFrame(path, bitmap);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Replaces the kept frame with the new one, recycling the old bitmap first, and saves the new
     * frame to the picker's cover path before uploading the video.
     */
    public void processVideoFrame(final String path, Bitmap bitmap) {
        if (videoFrame != null && !videoFrame.isRecycled()) {
            videoFrame.recycle();
        }
        videoFrame = bitmap;
        // The save runs on the io scheduler, and the filter drops a failed save, so
        // uploadVideoCover runs only when saveBitmap returned true.
        io.reactivex.Flowable.just(videoFrame)
                .map(new Function<Bitmap, Boolean>() {
                    @Override
                    public Boolean apply(Bitmap bitmap) throws Exception {
                        return ImageUtils.saveBitmap(bitmap, mediaPicker.getCoverPath());
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The subscriber runs on an io thread, so the upload is posted back to the
                        // UI thread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadVideoCover(path, mediaPicker.getCoverPath());
                            }
                        });
                    }
                });
    }

    /**
     * Uploads pickedPath and, on success, saves it into the selected slot as an image; it returns
     * early if the activity is going away.
     */
    private void uploadPickedImage() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        LoadingDialog.get(mContext).show();
        UploadHelper.getInstance().uploadImage(pickedPath, new UploadCallback() {
            @Override
            public void onSuccess(String s, final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Type 0 with an empty video address marks the slot as an image.
                        saveCover(url, 0, "");
                    }
                });
            }

            @Override
            public void onFailure(String s, int i, String s1) {
                // The failure callback's thread is not assumed to be the main one, so the toast
                // and dialog hide are routed through the main-thread scheduler.
                Observable.just(true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                                LoadingDialog.get(mContext).hide();
                            }
                        });
            }
        });
    }

    /**
     * Uploads the video first and its cover image second, so the slot is saved only when both URLs
     * are available.
     */
    private void uploadVideoCover(String path, final String coverPath) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        LoadingDialog.get(mContext).show();
        UploadHelper.getInstance().uploadVideo(path, new UploadCallback() {
            @Override
            public void onSuccess(String s, final String videoUrl) {

                UploadHelper.getInstance().uploadImage(coverPath, new UploadCallback() {
                    @Override
                    public void onSuccess(String s, final String imageUrl) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                // Type 1 marks a video slot: the cover image URL becomes address
                                // and the video URL becomes videoAddress.
                                saveCover(imageUrl, 1, videoUrl);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String s, int i, String s1) {
                        Observable.just(true)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                                        LoadingDialog.get(mContext).hide();
                                    }
                                });
                    }
                });
            }

            @Override
            public void onFailure(String s, int i, String s1) {
                Observable.just(true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                Toast.makeText(mContext, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                                LoadingDialog.get(mContext).hide();
                            }
                        });
            }
        });
    }

    /**
     * Replaces the slot at selectedIndex on the server, reusing its sort and sending its old id as
     * deleteId, and then mirrors the change in covers.
     */
    private void saveCover(String url, int type, String videoAdress) {
        LoadingDialog.get(mContext).show();
        final EditAo editAo = new EditAo();
        editAo.userId = UserManager.getRegisterBean(mContext).userInfo.userId;
        editAo.token = UserManager.getRegisterBean(mContext).token;
        List<EditAo.EditItem> editItems = new ArrayList<>();
        EditAo.EditItem editItem = new EditAo.EditItem();
        editItem.sort = covers.get(selectedIndex).sort;
        // videoAddress is sent only for video uploads; image saves leave it unset.
        if (!TextUtils.isEmpty(videoAdress)) {
            editItem.videoAddress = videoAdress;
        }
        editItem.address = url;
        editItem.price = 0;
        editItem.type = type;
        editItems.add(editItem);
        Gson gson = new Gson();
        editAo.deleteId = covers.get(selectedIndex).id;
        editAo.newAddress = gson.toJson(editItems);
        EditApi.editSecrets(editAo, new RetrofitCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> addressUrl) {
                // If the activity is finishing, this returns before hiding the dialog or updating
                // covers.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                LoadingDialog.get(mContext).hide();
                hasChanges = true;
                if (adapter != null && covers != null) {
                    SecretPicBean item = new SecretPicBean(url);
                    if (addressUrl != null) {
                        // addIdAll holds comma-separated ids, and the first one is taken; for
                        // example, "12,13" gives the new item the id "12".
                        item.id = addressUrl.get("addIdAll").split(",")[0];
                    }
                    // Removing the item and inserting at the same index replaces the slot in
                    // place, so the grid keeps its size and order.
                    covers.remove(selectedIndex);
                    item.setType(type);
                    covers.add(selectedIndex, item);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                LoadingDialog.get(mContext).hide();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The click is reported to Tracker before the fast-click check, so clicks that are ignored
        // are still tracked.
        Tracker.onClick(v);
        if (ClickUtils.isFastClick()) {
            return;
        }
        pickImage();
    }


    @Override
    public void onBackPressed() {
        // When there are changes, the edited list is posted before the default back handling runs.
        if (hasChanges) {
            postEditedSecrets();
        }
        super.onBackPressed();
    }

    /**
     * The annotation lets EasyPermissions call this method again once request code 123 is granted;
     * the same code is passed in the PermissionRequest.
     */
    @AfterPermissionGranted(123)
    private void storagePermissionTask() {
        XYPermissionProxyFragment fragment = XYPermissionProxyFragment.newInstance(
                new PermissionRequest(
                        Permission.STORAGE,
                        123,
                        "FillUserInfo",
                        1002
                ),
                new XYPermissionProxyFragment.PermissionCallback() {

                    @Override
                    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                        // When permission is granted the picker opens; when it is denied nothing
                        // happens.
                        mediaPicker.pick(1);
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
                    }

                });

        // The proxy fragment is added to the content view and committed immediately, even if the
        // activity state was already saved.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
    }

    private boolean hasStoragePermission() {
        // Returns true only when every permission in Permission.STORAGE is already held.
        return EasyPermissions.hasPermissions(this, Permission.STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the picker, which is how picked media reaches the
        // onPicked callbacks.
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
