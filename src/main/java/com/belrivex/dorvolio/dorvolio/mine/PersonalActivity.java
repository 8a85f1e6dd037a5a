/*
 * Shows one user's profile page: it reads the target user id from the launching intent and
 * compares it with the stored registration to decide whether the viewer is looking at their own
 * profile. For the own profile, it builds the detail model from the stored user info and fetches
 * the secret and album picture lists. For anyone else, it loads the detail from the server, then
 * queries the online state, and setUI renders everything from that single model. Buttons start a
 * chat, a video call, a like or an edit. EventBus subscriptions refresh the page after edits, and
 * onDestroy reports how long the page was open.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.context.AppContextHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.xiaoying.common.Utils;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.AccountAo;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.LayoutDirectionUtils;
import com.belrivex.dorvolio.common.util.LevelIconHelper;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.PermissionNames;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.belrivex.dorvolio.common.widget.SpacingItemDecoration;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.MatchDialog;
import com.belrivex.dorvolio.dorvolio.event.CountFactory;
import com.belrivex.dorvolio.dorvolio.helper.LikeHelper;
import com.belrivex.dorvolio.dorvolio.mine.data.BatchQueryRoleAndStateInfoAo;
import com.belrivex.dorvolio.dorvolio.mine.data.BatchQueryRoleAndStateInfoBean;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioAppEventInformAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEditAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEventPhotoEdit;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.dorvolio.mine.edit.EditUserInfoActivity;
import com.belrivex.dorvolio.dorvolio.permission.PermissionRequest;
import com.belrivex.dorvolio.dorvolio.permission.XYPermissionProxyFragment;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity that is also the click listener for back, edit, message and both call buttons. Most
 * views are found in afterInject or initRecyclerViews and are assumed non-null afterwards.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView tvAge;
    private TextView tvName;
    private TextView tvCenter;
    private TextView tvMessage;
    private TextView tvDescript;
    private TextView tvCallMePrice;
    private Group callMeGroup;
    private ConstraintLayout clFreecardCall;
    private ConstraintLayout clCallMe;
    /**
     * Id of the profile being shown, taken from the "userId" extra. After an own-profile edit it
     * is replaced with the signed-in user's id.
     */
    private String anchorUserId;
    private ImageView ivHeader;
    private ImageView ivOnline;
    private ImageView ivSex;
    private ImageView mIvEdit;
    private TextView tvOnline;
    /**
     * headImgUrl, age and nickname are filled from the stored user info in onActivityResult and
     * userUpdateEvent; refreshProfileAfterEdit then reads them.
     */
    private String headImgUrl;
    private String age;
    private String nickname;
    private View likeParent;
    private View rlBtn;
    public ImageView ivLike;
    public ImageView ivNotLike;
    public SimpleDraweeView ivLikeGuide;
    /**
     * Dismissed in onStop if it is still showing.
     */
    public PopupWindow popupWindow;
    private RecyclerView recyclerViewAlbum;
    private RecyclerView recyclerViewSecret;
    private GoddessPicAdapter secretAdapter;
    private PersonalActivity.AlbumAdapter albumAdapter;
    private TextView tvSecretNums;
    private TextView tvCommentNums;
    private TextView tvAlbumNums;
    /**
     * From the "canEdit" extra. setUI uses it for the edit icon image and rotation; the visibility
     * outcome depends only on isOwnProfile.
     */
    public boolean canEdit;
    private String targetAppId;
    /**
     * True when the signed-in user's id equals anchorUserId. This decides local versus server
     * loading and which buttons appear.
     */
    private boolean isOwnProfile = false;
    /**
     * Start time used by onDestroy to report the page duration in seconds.
     */
    private long createTime;
    private UserInfoBean userInfoBean;
    private ImageView ivAlbum;
    private TextView tvSecretGirlDetail;
    private TextView tvCommentGirlDetail;
    private TextView tvAlbumGirlDetail;
    private ImageView ivSecretGirlDetail;
    /**
     * The model every render reads. It stays null until getData builds it or loadGoddessDetail's
     * callback assigns it.
     */
    public DorvolioGoddessDetail goddessDetail;
    /**
     * Backing list handed to secretAdapter. updateSecretPics clears and refills it in place, so
     * the adapter only needs a notify.
     */
    private List<DorvolioSecretPicBean> details;
    int sex;
    private String from;
    private List<DorvolioSecretPicBean> secretPics;
    private LinearLayout llSecretTitle;
    /**
     * Request code for EditUserInfoActivity, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 1006;
    private LinearLayout llAlbumTitle;
    private TextView tvExtraInfo;
    private String userCategory;
    private TextView tvExtraInfoTwo;
    /**
     * Makes the profile-open event fire once per activity instance, even though setUI can run
     * several times.
     */
    private boolean profileOpenLogged;
    private TextView tvSubtitle;
    private TextView tvNote;
    /**
     * Carries all delayed UI runnables (guide hide, like animation, match dialog). onDestroy
     * clears it so none of them run after the page is gone.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set after the first like so later taps on the like button do nothing for this instance.
     */
    private boolean likeSent = false;

    @Override
    protected int getLayoutId() {
        return R.layout.live_onetoone_girl_detail;
    }

    @Override
    protected void afterInject() {
        // All four extras are optional. Missing strings arrive as null and canEdit defaults to
        // false.
        anchorUserId = getIntent().getStringExtra("userId");
        from = getIntent().getStringExtra("from");
        targetAppId = getIntent().getStringExtra("targetAppId");
        canEdit = getIntent().getBooleanExtra("canEdit", false);

        // The page needs a stored registration with a user id. Without one it closes before any
        // view is bound.
        RegisterBean registerBean = UserStore.getRegister(this);
        if (registerBean != null) {
            userInfoBean = registerBean.userInfo;
            if (userInfoBean.userId == null) {
                finish();
                return;
            }
            // equals on the stored id means a null anchorUserId simply yields false, so the page
            // is treated as someone else's profile.
            if (userInfoBean.userId.equals(anchorUserId)) {
                isOwnProfile = true;

            }
        } else {
            finish();
            return;
        }


        mIvBack = findViewById(R.id.iv_back);
        tvCenter = findViewById(R.id.tv_center);
        ivHeader = findViewById(R.id.iv_header);
        mIvEdit = findViewById(R.id.iv_edit);
        tvName = findViewById(R.id.tv_name);
        callMeGroup = findViewById(R.id.call_me_group);
        tvDescript = findViewById(R.id.live_onetoone_girl_descript);
        tvOnline = findViewById(R.id.tv_online);
        ivOnline = findViewById(R.id.iv_online);
        ivSex = findViewById(R.id.iv_sex);
        tvAge = findViewById(R.id.tv_age);
        tvMessage = findViewById(R.id.iv_message);
        clFreecardCall = findViewById(R.id.cl_freecard_call);
        clCallMe = findViewById(R.id.cl_call_me);
        rlBtn = findViewById(R.id.rl_btn);
        ivLike = findViewById(R.id.iv_like);
        ivNotLike = findViewById(R.id.iv_not_like);
        likeParent = findViewById(R.id.like_parent);
        tvCallMePrice = findViewById(R.id.tv_call_me_price);
        mIvBack.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        clCallMe.setOnClickListener(this);
        clFreecardCall.setOnClickListener(this);
        // The call button group is shown only to VIP users.
        if (UserStore.isVip()) {
            callMeGroup.setVisibility(View.VISIBLE);
        } else {
            callMeGroup.setVisibility(View.GONE);
        }
        // Adapters must exist before getData, because the local branch renders at once and the
        // network callbacks update the adapters. EventBus registration happens before loading so
        // no edit event is missed.
        initRecyclerViews();
        EventBus.getDefault().register(this);
        getData();
        createTime = System.currentTimeMillis();

    }

    /**
     * Binds the album and secret-album sections, which sit inside the ll_parent_adapter container,
     * and gives both lists a horizontal layout.
     */
    private void initRecyclerViews() {

        View recyclerViews = findViewById(R.id.ll_parent_adapter);

        llAlbumTitle = recyclerViews.findViewById(R.id.ll_album_tilte);
        llSecretTitle = recyclerViews.findViewById(R.id.ll_secret_title);
        tvAlbumNums = recyclerViews.findViewById(R.id.tv_album_nums);
        ivSecretGirlDetail = recyclerViews.findViewById(R.id.iv_secret_girl_detail);
        ivAlbum = recyclerViews.findViewById(R.id.iv_album);
        tvSecretGirlDetail = recyclerViews.findViewById(R.id.tv_secret_girl_detail);
        tvAlbumGirlDetail = recyclerViews.findViewById(R.id.tv_album_girl_detail);
        tvCommentGirlDetail = recyclerViews.findViewById(R.id.tv_comment_girl_detail);
        recyclerViewAlbum = recyclerViews.findViewById(R.id.recyclerView_album);
        recyclerViewSecret = recyclerViews.findViewById(R.id.recyclerView_secret);
        tvSecretNums = recyclerViews.findViewById(R.id.tv_secret_nums);
        tvCommentNums = recyclerViews.findViewById(R.id.tv_commont_nums);

        //相册的条目布局管理器和偏移量
        LinearLayoutManager linearLayoutAlbum = new LinearLayoutManager(mContext);
        linearLayoutAlbum.setOrientation(LinearLayoutManager.HORIZONTAL);
        //秘密相册的条目布局管理器和偏移量
        LinearLayoutManager linearLayoutSecret = new LinearLayoutManager(mContext);
        linearLayoutSecret.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewAlbum.setLayoutManager(linearLayoutAlbum);
        recyclerViewSecret.setLayoutManager(linearLayoutSecret);

        // Starts with no data; the album is filled later through updateAlbumPics.
        albumAdapter = new AlbumAdapter(R.layout.metu_imageview_big, null);
        albumAdapter.setOnItemClickListener(albumItemClickListener);
        recyclerViewAlbum.setAdapter(albumAdapter);
        //设置item之间的间距
        int biggerSpace = ScreenUtils.dp2px(AppContextHolder.getContext(), 8);
        // Adds an 8 dp gap between album items.
        recyclerViewAlbum.addItemDecoration(new SpacingItemDecoration(0, biggerSpace, 0, 0));

        //秘密相册适配器
        details = new ArrayList<>();
        //秘密相册适配器
        secretAdapter = new GoddessPicAdapter(this, details, true, anchorUserId);
        // This manager replaces the one set on recyclerViewSecret above; the secret list ends up
        // with this horizontal manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppContextHolder.getContext(), LinearLayoutManager.HORIZONTAL, false);
        int normalSpacing = ScreenUtils.dp2px(AppContextHolder.getContext(), 20);
        // Adds a 20 dp gap between secret items, wider than the album's 8 dp.
        recyclerViewSecret.addItemDecoration(new SpacingItemDecoration(0, normalSpacing, 0, 0));
        recyclerViewSecret.setLayoutManager(linearLayoutManager);
        recyclerViewSecret.setAdapter(secretAdapter);
    }

    /**
     * Opens the photo list at the tapped position and logs the tap. The cast requires the
     * adapter's data to be an ArrayList, and goddessDetail must already be loaded.
     */
    private BaseQuickAdapter.OnItemClickListener albumItemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            List<DorvolioSecretPicBean> items = albumAdapter.getData();
            if (items == null || items.isEmpty()) {
                return;
            }
            // VIP state is read again on every tap, so it reflects the current stored
            // registration.
            userCategory = UserStore.getRegister(mContext).userInfo.isVip() ? "vip" : "not vip";
            ActivityLauncher.startPhotoListActivity(mActivity, goddessDetail, (ArrayList<DorvolioSecretPicBean>) items, position, AppContextHolder.getContext().getResources().getString(R.string.str_albums), goddessDetail.getAppId(), goddessDetail.getUserId(), userCategory, goddessDetail.getNickName(), from, goddessDetail.vsId);
            Map<String, String> map = new HashMap<>();
            map.put("user_category", userCategory);
            map.put("anchorid", anchorUserId);
            map.put("anchorname", goddessDetail.getNickName());
            EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_home_anchor_album_photo_click", map);
        }
    };

    //查询真人状态
    private void queryRoleState() {
        //查询真人在线状态
        BatchQueryRoleAndStateInfoAo batchQueryRoleAndStateInfoAo = new BatchQueryRoleAndStateInfoAo();
        // Queries the shown user's state by vsId, with time fixed at "0" and the viewer's own id
        // attached.
        batchQueryRoleAndStateInfoAo.ids = goddessDetail.vsId;
        batchQueryRoleAndStateInfoAo.time = String.valueOf(0);
        batchQueryRoleAndStateInfoAo.userId = UserStore.getUserId();
        MineApi.batchQueryRoleAndStateInfo(batchQueryRoleAndStateInfoAo, new RetrofitCallback<List<BatchQueryRoleAndStateInfoBean>>() {
            @Override
            public void onSuccess(List<BatchQueryRoleAndStateInfoBean> batchQueryRoleAndStateInfoBeans) {
                // Only the first returned entry is used; a null or empty response leaves the state
                // shown by setUI unchanged.
                if (batchQueryRoleAndStateInfoBeans != null && batchQueryRoleAndStateInfoBeans.size() > 0) {
                    // A non-VIP viewer always sees the user as online. For example, a server state
                    // of "2" is overwritten with "0", so the text becomes str_online.
                    if (!(UserStore.isVip()))
                        batchQueryRoleAndStateInfoBeans.get(0).state = "0";
                    // parseInt throws NumberFormatException if the state is not a number, for
                    // example an empty string.
                    goddessDetail.setStatus(Integer.parseInt(batchQueryRoleAndStateInfoBeans.get(0).state));
                    // Caches the status by vsId in shared session state so other screens can read
                    // it.
                    UserSessionState.extraParams.put(goddessDetail.vsId, String.valueOf(goddessDetail.getStatus()));
                    // Only 0, 1 and 2 change the label and dot; any other status leaves the
                    // previous state in place.
                    switch (goddessDetail.getStatus()) {
                        case 0:
                            tvOnline.setText(getResources().getString(R.string.str_online));
                            ivOnline.setBackground(getDrawable(R.drawable.live_dateu_online_dot));
                            break;
                        case 1:
                            tvOnline.setText(getResources().getString(R.string.str_busy));
                            ivOnline.setBackground(getDrawable(R.drawable.live_dateu_online_dot_busy));
                            break;
                        case 2:
                            tvOnline.setText(getResources().getString(R.string.str_offline));
                            ivOnline.setBackground(getDrawable(R.drawable.live_dateu_online_dot_off));
                            break;
                    }
                }
            }
        });
        // setUI runs right away with the status the detail already carries; the callback above
        // repaints the online views once the response arrives.
        setUI();
    }

    private void getData() {
        // The own profile is built from local data plus two picture requests; other profiles go
        // through loadGoddessDetail.
        if (isOwnProfile) {
            DorvolioEditAo ao = new DorvolioEditAo();
            ao.userId = anchorUserId;
            ao.token = UserStore.getRegister(this).token;
            // Requests the first page of up to 10 items.
            ao.page = 1;
            ao.pageSize = 10;
            ao.allAction = 1;
            // The secret and album requests are independent and may finish in either order, before
            // or after setUI below.
            MineApi.getSecretPics(ao, new RetrofitCallback<List<DorvolioSecretPicBean>>() {
                @Override
                public void onSuccess(List<DorvolioSecretPicBean> dorvolioSecretPicBeans) {
                    updateSecretPics(dorvolioSecretPicBeans);
                }
            });
            MineApi.getAlbums(ao, new RetrofitCallback<List<DorvolioSecretPicBean>>() {
                @Override
                public void onSuccess(List<DorvolioSecretPicBean> dorvolioSecretPicBeans) {
                    updateAlbumPics(dorvolioSecretPicBeans);
                }
            });
            // Builds the model from the stored user info with status 0 (online) and the head image
            // as the only cover. setUI then also calls updateAlbumPics and updateSecretPics, so
            // whichever update runs last decides what each list shows.
            DorvolioGoddessDetail dorvolioGoddessDetail = new DorvolioGoddessDetail();
            List<String> strings = new ArrayList<>();
            strings.add(userInfoBean.headImg);
            dorvolioGoddessDetail.setUserId(userInfoBean.userId);
            dorvolioGoddessDetail.grade = userInfoBean.level;
            dorvolioGoddessDetail.vsId = userInfoBean.id + "";
            dorvolioGoddessDetail.setDescription(userInfoBean.extendInfo);
            dorvolioGoddessDetail.setNickName(userInfoBean.nickname);
            // getAge() must return a numeric string, or parseInt throws.
            dorvolioGoddessDetail.setAge(Integer.parseInt(userInfoBean.getAge()));
            dorvolioGoddessDetail.setDescription(userInfoBean.extendInfo);
            dorvolioGoddessDetail.setGender(userInfoBean.sex);
            dorvolioGoddessDetail.setHeadImg(userInfoBean.headImg);
            dorvolioGoddessDetail.setStatus(0);
            dorvolioGoddessDetail.setCovers(strings);
            goddessDetail = dorvolioGoddessDetail;
            setUI();
        } else {
            // The String.valueOf call turns a null id into the text "null" rather than passing
            // null.
            loadGoddessDetail(String.valueOf(anchorUserId));
        }
    }

    //更新秘密相册对应的本地数据
    private void updateSecretPics(List<DorvolioSecretPicBean> dorvolioSecretPicBeans) {
        // Guard for calls made before initRecyclerViews has created the adapter.
        if (secretAdapter == null) {
            return;
        }
        // Clears first so old items disappear even when the new list is empty.
        details.clear();
        // A null or empty list hides both the title row and the list; otherwise the title shows
        // the count, for example "3" for three items.
        if (dorvolioSecretPicBeans == null || dorvolioSecretPicBeans.isEmpty()) {
            llSecretTitle.setVisibility(View.GONE);
            recyclerViewSecret.setVisibility(View.GONE);
        } else {
            details.addAll(dorvolioSecretPicBeans);
            llSecretTitle.setVisibility(View.VISIBLE);
            recyclerViewSecret.setVisibility(View.VISIBLE);
            tvSecretNums.setText(String.valueOf(dorvolioSecretPicBeans.size()));
        }
        secretAdapter.notifyDataSetChanged();
    }

    //更新相册里面的图片
    private void updateAlbumPics(List<DorvolioSecretPicBean> dorvolioSecretPicBeans) {
        // Same visibility rule as the secret section, but the title here shows no count.
        if (albumAdapter == null) {
            return;
        }
        if (dorvolioSecretPicBeans == null || dorvolioSecretPicBeans.isEmpty()) {
            recyclerViewAlbum.setVisibility(View.GONE);
            llAlbumTitle.setVisibility(View.GONE);
        } else {
            recyclerViewAlbum.setVisibility(View.VISIBLE);
            llAlbumTitle.setVisibility(View.VISIBLE);
        }
        // Replaces the adapter data with the given list instead of copying into an existing one.
        albumAdapter.setNewData(dorvolioSecretPicBeans);
    }

    private void loadGoddessDetail(String userId) {
        DorvolioEditAo ao = new DorvolioEditAo();
        ao.userId = userId;
        // Sends both the target's app id and the viewer's app and user id, so the server knows who
        // is viewing whom.
        ao.appId = targetAppId;
        ao.consumerAppId = AppConfig.getAppId();
        ao.consumerUserId = UserStore.getRegister(mContext).userInfo.userId;
        ao.token = UserStore.getRegister(this).token;
        MineApi.getGoddessDetail(ao, new RetrofitCallback<DorvolioGoddessDetail>() {
            @Override
            public void onSuccess(DorvolioGoddessDetail dorvolioGoddessDetail) {

                // If the server returns no detail, falls back to a model built from the signed-in
                // user's stored info. Its status is left at the model's default.
                if (dorvolioGoddessDetail == null) {
                    DorvolioGoddessDetail dorvolioGoddessDetail1 = new DorvolioGoddessDetail();
                    List<String> strings = new ArrayList<>();
                    strings.add(userInfoBean.headImg);
                    dorvolioGoddessDetail1.setUserId(userInfoBean.userId);
                    dorvolioGoddessDetail1.setDescription(userInfoBean.extendInfo);
                    dorvolioGoddessDetail1.setNickName(userInfoBean.nickname);
                    dorvolioGoddessDetail1.setAge(Integer.parseInt(userInfoBean.getAge()));
                    dorvolioGoddessDetail1.setDescription(userInfoBean.extendInfo);
                    dorvolioGoddessDetail1.setGender(userInfoBean.sex);
                    dorvolioGoddessDetail1.setHeadImg(userInfoBean.headImg);
                    dorvolioGoddessDetail1.vsId = String.valueOf(userInfoBean.id);
                    dorvolioGoddessDetail1.setCovers(strings);
                    PersonalActivity.this.goddessDetail = dorvolioGoddessDetail1;
                } else {
                    goddessDetail = dorvolioGoddessDetail;
                }
                // Registers the shown user's name and avatar with the IM service under vsId before
                // any chat is opened.
                ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(goddessDetail.vsId, goddessDetail.getNickName(), goddessDetail.getHeadImg());
                // The online state is queried only after goddessDetail is set, because
                // queryRoleState reads vsId from it.
                queryRoleState();
            }
        });

    }

    //更新基本信息
    private void setUI() {
        // This is reached from network callbacks, so it skips all view work once the activity is
        // finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Profile fields, status, photos and prices are filled only when a cover or head image
        // exists. The edit, report, like and ID parts below run either way.
        if (goddessDetail.getCover() != null || goddessDetail.getHeadImg() != null) {
            secretAdapter.setGoddessDetail(goddessDetail);
            if (TextUtils.isEmpty(goddessDetail.getDescription())) {
                tvDescript.setVisibility(View.GONE);
            } else {
                tvDescript.setVisibility(View.VISIBLE);
                tvDescript.setText(goddessDetail.getDescription());
            }
            // In right-to-left layouts, arrow icons are flipped and text is right-aligned. The
            // edit icon is flipped only when canEdit is false.
            if (LayoutDirectionUtils.isRtlLayout(mContext)) {
                ivSecretGirlDetail.setRotation(180);
                ivAlbum.setRotation(180);
                mIvBack.setRotation(180);
                if (!canEdit) {
                    mIvEdit.setRotation(180);
                }

                tvAlbumGirlDetail.setGravity(Gravity.RIGHT);
                tvSecretGirlDetail.setGravity(Gravity.RIGHT);
                tvCommentGirlDetail.setGravity(Gravity.RIGHT);
                tvDescript.setGravity(Gravity.RIGHT);

            }

            // Same status mapping as in queryRoleState; any other value leaves the online views
            // unchanged.
            switch (goddessDetail.getStatus()) {
                case 0:
                    tvOnline.setText(getResources().getString(R.string.str_online));
                    ivOnline.setBackground(getDrawable(R.drawable.live_dateu_online_dot));
                    break;
                case 1:
                    tvOnline.setText(getResources().getString(R.string.str_busy));
                    ivOnline.setBackground(getDrawable(R.drawable.live_dateu_online_dot_busy));
                    break;
                case 2:
                    tvOnline.setText(getResources().getString(R.string.str_offline));
                    ivOnline.setBackground(getDrawable(R.drawable.live_dateu_online_dot_off));
                    break;
            }
            // Gender 0 selects the female icon; every other value selects the male icon.
            if (goddessDetail.getGender() == 0) {//女
                ivSex.setBackground(getResources().getDrawable(R.drawable.live_onetoone_sex_female));
            } else {//男
                ivSex.setBackground(getResources().getDrawable(R.drawable.live_onetoone_sex_male));
            }

            // The head image is preferred; the cover is used only when the head image is empty.
            if (!(Utils.isEmpty(goddessDetail.getHeadImg()))) {
                ImageLoader.loadImage(ivHeader, goddessDetail.getHeadImg());
            } else {
                ImageLoader.loadImage(ivHeader, goddessDetail.getCover());
            }

            tvCenter.setText(goddessDetail.getNickName());
            tvName.setText(goddessDetail.getNickName());
            // The age is appended after the name with a leading comma, for example ", 24".
            tvAge.setText(", " + goddessDetail.getAge());
            if (!TextUtils.isEmpty(goddessDetail.getPrice() + "")) {
                tvCallMePrice.setText(goddessDetail.getPrice() + "");
                // The free-card versus paid choice is made only when the page was opened from one
                // of these two sources; otherwise both buttons keep their layout visibility.
                if (TextUtils.equals("pupularfragment", from) ||
                        TextUtils.equals("VideoFragment", from)) {
                    //显示免费卡或者现金
                    if (UserSessionState.linkCardNum > 0 && goddessDetail.getPrice() <= ServiceLocator.getService(DorvolioService.class).getFreecardlinkPrice()) {
                        clFreecardCall.setVisibility(View.VISIBLE);
                        clCallMe.setVisibility(View.INVISIBLE);
                    } else {
                        clFreecardCall.setVisibility(View.GONE);
                        clCallMe.setVisibility(View.VISIBLE);
                    }
                }
            }


            // When no covers exist, a single cover is synthesised from the head image, or from the
            // cover if there is no head image. This ensures refreshProfileAfterEdit finds at least
            // one entry.
            if (goddessDetail.getCovers() == null || goddessDetail.getCovers().size() == 0) {
                List<String> strings = new ArrayList<>();
                if (Utils.isEmpty(goddessDetail.getHeadImg())) {
                    strings.add(goddessDetail.getCover());
                } else {
                    strings.add(goddessDetail.getHeadImg());
                }
                goddessDetail.setCovers(strings);
            }

            // Every cover URL becomes one album item, so the album always mirrors the covers after
            // setUI.
            List<String> strings = goddessDetail.getCovers();
            List<DorvolioSecretPicBean> dorvolioSecretPicBeans = new ArrayList<>();
            for (int i = 0; i < strings.size(); i++) {
                DorvolioSecretPicBean secretPicBean = new DorvolioSecretPicBean(strings.get(i));
                dorvolioSecretPicBeans.add(secretPicBean);
            }

            updateAlbumPics(dorvolioSecretPicBeans);
            updateSecretPics(goddessDetail.getSecrets());
        }

        // Both branches give the same visibility by isOwnProfile: the edit icon is shown for the
        // own profile, and the action buttons and report icon for others. canEdit only adds the
        // white edit icon image.
        if (canEdit) {
            rlBtn.setVisibility(View.GONE);
            mIvEdit.setImageResource(R.drawable.icon_menu_edit_32_white);
            if (isOwnProfile) {//自己的资料
                mIvEdit.setVisibility(View.VISIBLE);
                rlBtn.setVisibility(View.GONE);
                findViewById(R.id.iv_report).setVisibility(View.GONE);
            } else {
                mIvEdit.setVisibility(View.GONE);
                rlBtn.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_report).setVisibility(View.VISIBLE);
            }
        } else {
            if (isOwnProfile) {
                mIvEdit.setVisibility(View.VISIBLE);
                rlBtn.setVisibility(View.GONE);
                findViewById(R.id.iv_report).setVisibility(View.GONE);
            } else {
                mIvEdit.setVisibility(View.GONE);
                rlBtn.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_report).setVisibility(View.VISIBLE);
            }
        }

        // Runs after the branch above and sets rlBtn again by isOwnProfile.
        initLikeButtons();

        // The flag is set right after logging, so repeated setUI calls do not log again.
        if (!profileOpenLogged) {
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_anchor_profile_open_success", null);
            profileOpenLogged = true;
        }

        setLevelIcon(findViewById(R.id.iv_level), goddessDetail.grade);
        TextView tvId = findViewById(R.id.tv_id);

        // Hidden when vsId is empty, but the text is still set so it reads "ID:" plus the value.
        if (TextUtils.isEmpty(goddessDetail.vsId)) {
            tvId.setVisibility(View.GONE);
        } else {
            tvId.setVisibility(View.VISIBLE);
        }
        tvId.setText("ID:" + goddessDetail.vsId);

        // Click listeners are re-created on every setUI call, each replacing the previous one.
        tvId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw vsId, without the "ID:" prefix, to the clipboard.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", goddessDetail.vsId));
                ToastUtils.showText(getResources().getString(R.string.str_copy_succeeded));
            }
        });
        findViewById(R.id.iv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //举报点击
                ServiceLocator.getService(DorvolioService.class).goReportActivity(goddessDetail.vsId, goddessDetail.getUserId());

            }
        });
    }

    private void setLevelIcon(ImageView ivLevel, int level) {
        LevelIconHelper.setLevelIcon(level, ivLevel);
    }

    /**
     * Needs goddessDetail. It sets button visibility, shows the first-visit like guide and wires
     * the like and dislike buttons.
     */
    private void initLikeButtons() {
        if (goddessDetail == null) {
            return;
        }
        UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;

        // likeParent is hidden in both cases; only rlBtn depends on whose profile this is.
        if (isOwnProfile) {
            rlBtn.setVisibility(View.GONE);
            likeParent.setVisibility(View.GONE);
        } else {
            rlBtn.setVisibility(View.VISIBLE);
            likeParent.setVisibility(View.GONE);
        }

        //首次进入个人主页显示点赞动画
        ivLikeGuide = findViewById(R.id.iv_like_guide);

        // The preference defaults to true and is written false right away, so the guide animation
        // plays only on the first visit on this device. It hides itself after 6000 ms.
        if (PrefUtils.getBoolean(AppContextHolder.getContext(), "firstInPersonalActivity", true)) {
            ivLikeGuide.setVisibility(View.VISIBLE);
            ImageLoader.setResourceImageAutoPlay(R.drawable.animation_like, ivLikeGuide);
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ivLikeGuide.clearAnimation();
                    ivLikeGuide.setVisibility(View.GONE);
                }
            }, 6000);
            PrefUtils.putBoolean(AppContextHolder.getContext(), "firstInPersonalActivity", false);
            // Tapping the guide only binds the like listener again; it does not send a like.
            ivLikeGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindLikeClick();
                }
            });
        }
        // The like and dislike listeners are bound on every render, whether or not the guide was
        // shown.
        bindLikeClick();
        bindDislikeClick();
    }

    private void bindDislikeClick() {
        ivNotLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dislike just hides the like panel; nothing is sent.
                likeParent.setVisibility(View.GONE);
            }
        });
    }

    private void bindLikeClick() {
        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A like can be sent only once per activity instance, because likeSent is never
                // reset.
                if (likeSent) {
                    return;
                }
                // Plays the like animation for 1500 ms, then hides it and slides the buttons back
                // in.
                ivLikeGuide.setVisibility(View.VISIBLE);
                ImageLoader.setResourceImageAutoPlay(R.drawable.click_like_animation, ivLikeGuide);
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ivLikeGuide.clearAnimation();
                        ivLikeGuide.setVisibility(View.GONE);
                        animateButtonsBack();
                    }
                }, 1500);
                // The analytics event, the server event, the toast and the locally saved like all
                // happen on the first tap, before the animation finishes.
                reportLikeEvent();
                sendLikeRobotEvent();
                ToastUtils.makeIconToast(AppContextHolder.getContext(), getString(R.string.like_had_been_sent), R.drawable.iv_like).show();
                LikeHelper.saveLike(goddessDetail.vsId);
                likeSent = true;
            }
        });
    }

    /**
     * Logs the like with the shown user's vsId and nickname; it does nothing if no detail is
     * loaded.
     */
    private void reportLikeEvent() {
        if (goddessDetail == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("anchor_id", goddessDetail.vsId);
        map.put("anchorname", goddessDetail.getNickName());
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_home_anchor_like_click", map);
    }

    private void animateButtonsBack() {
        likeParent.setVisibility(View.GONE);
        rlBtn.setVisibility(View.VISIBLE);
        // The button row slides from one full height below its place back to its resting position
        // over 800 ms.
        TranslateAnimation resetAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        resetAnim.setDuration(800);
        rlBtn.startAnimation(resetAnim);
    }

    private void showLikeEachOtherDialog() {
        // Any exception from the IM service or the dialog is swallowed, so a failure here simply
        // shows nothing.
        try {
            // Posts a tip message into the conversation with vsId before the dialog appears.
            ServiceLocator.getService(IRongIMService.class).sendTipContent(String.valueOf(goddessDetail.vsId), getString(R.string.you_like_both));
            MatchDialog likeDialog = new MatchDialog(this);
            likeDialog.setAnchorAvatar(goddessDetail.getHeadImg());
            // The like_eachother string is formatted with the shown user's nickname.
            likeDialog.setContent(String.format(getResources().getString(R.string.like_eachother), goddessDetail.getNickName()));
            likeDialog.show();

            likeDialog.setEnsureListener(new MatchDialog.OnEnsureClickListener() {
                @Override
                public void onClick() {
                    // Confirming the dialog closes it and opens the chat with the shown user.
                    if (goddessDetail == null) {
                        return;
                    }
                    likeDialog.dismiss();
                    ServiceLocator.getService(IRongIMService.class).startConversation(mActivity, goddessDetail.vsId, goddessDetail.getNickName());
                }
            });
        } catch (Exception e) {

        }
    }

    private void sendLikeRobotEvent() {
        RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
        UserInfoBean userInfoBean = registerBean.userInfo;

        DorvolioAppEventInformAo dorvolioAppEventInformAo = new DorvolioAppEventInformAo();
        // The viewer's own app id fills both the request appId and the "robotAppId" value; the
        // shown user's vsId goes in "robotUid".
        dorvolioAppEventInformAo.appId = userInfoBean.appId;
        dorvolioAppEventInformAo.userId = registerBean.userInfo.userId;
        dorvolioAppEventInformAo.event = "user_like_robot";

        Map<String, String> params = new HashMap<>();
        params.put("robotAppId", userInfoBean.appId);
        params.put("robotUid", String.valueOf(goddessDetail.vsId));
        // Gson serialises the two-entry map into the request's extra string.
        dorvolioAppEventInformAo.extra = new Gson().toJson(params);
        MineApi.reportAppEvent(dorvolioAppEventInformAo, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                //动画结束后，显示匹配框
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLikeEachOtherDialog();
                    }
                }, 3000);
            }
        });
    }

    /**
     * Applies the edited head image, name and age to the current model and views without a full
     * reload. Only anchors are then reloaded from the server.
     */
    private void refreshProfileAfterEdit() {
        // Replaces cover 0 with the new head image. This needs a non-empty covers list, which
        // setUI ensures whenever it runs its main block.
        goddessDetail.getCovers().remove(0);
        goddessDetail.getCovers().add(0, headImgUrl);
        goddessDetail.setHeadImg(headImgUrl);
        goddessDetail.setNickName(nickname);
        // The age string must be numeric, or parseInt throws.
        goddessDetail.setAge(Integer.parseInt(age));

        if (Utils.isEmpty(goddessDetail.getHeadImg())) {
            ImageLoader.loadImage(ivHeader, goddessDetail.getCover());
        } else {
            ImageLoader.loadImage(ivHeader, goddessDetail.getHeadImg());
        }
        tvName.setText(goddessDetail.getNickName());
        tvAge.setText(", " + goddessDetail.getAge());
        tvCenter.setText(nickname);
        tvDescript.setText(userInfoBean.extendInfo);
        if (userInfoBean.isAnchor()) {
            loadGoddessDetail(anchorUserId);
        }

    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as a fast double click are ignored.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Recomputed on each click. The handlers below compute their own local copy for analytics.
        userCategory = UserStore.getRegister(mContext).userInfo.isVip() ? "vip" : "not vip";
        if (view.equals(mIvBack)) {
            finish();
        } else if (view.equals(mIvEdit)) {
            Intent intent = new Intent(mContext, EditUserInfoActivity.class);
            // Passes the current album and secret lists to the editor. Both casts require the
            // adapters to hold ArrayList instances.
            intent.putExtra("albums", (ArrayList<DorvolioSecretPicBean>) albumAdapter.getData());
            intent.putExtra("secrets", (ArrayList<DorvolioSecretPicBean>) secretAdapter.getItems());
            // The result is handled in onActivityResult under REQUEST_CODE_EDIT.
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        } else if (view.equals(tvMessage)) {
            startChat();
        } else if (view.equals(clCallMe) || view.equals(clFreecardCall)) {
            // Calling oneself is blocked here even if a call button is visible.
            if (isOwnProfile) {
                return;
            }
            startVideoCall();
        }
    }

    /**
     * Opens the IM conversation with the shown user after logging the click.
     */
    private void startChat() {
        if (goddessDetail == null) {
            return;
        }
        // Both vsId and nickname are required; if either is empty, a data-error toast is shown and
        // no chat opens.
        if (TextUtils.isEmpty(goddessDetail.vsId) || TextUtils.isEmpty(goddessDetail.getNickName())) {

            ToastUtils.show(R.string.str_data_error);
            return;
        }


        Map<String, String> map = new HashMap<>();
        String userCategory = UserStore.getRegister(mContext).userInfo.isVip() ? "vip" : "not vip";
        map.put("user_category", userCategory);
        map.put("anchorid", anchorUserId);
        map.put("from", from);
        map.put("anchorname", goddessDetail.getNickName());
        EventTracker.getInstance().onKVEvent(this, "Dorvolio_home_anchor_chat_click", map);

        AccountAo ao = new AccountAo();
        UserInfoBean userInfo = UserStore.getRegister(this).userInfo;
        if (userInfo != null) {
            ao.userId = userInfo.userId;
        }
        // The conversation is keyed by vsId, the same id registered with the IM service in
        // loadGoddessDetail.
        ServiceLocator.getService(IRongIMService.class).startConversation(mActivity, goddessDetail.vsId, goddessDetail.getNickName());

    }


    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, PermissionNames.STORAGE_PERMISSIONS);
    }

    /**
     * EasyPermissions calls this method again for request code 123 once those permissions are
     * granted through its result handling.
     */
    @AfterPermissionGranted(123)
    private void storagePermissionTask() {
        // Requests the storage permissions under code 123 through a proxy fragment.
        PermissionRequest permissionRequest = new PermissionRequest(PermissionNames.STORAGE_PERMISSIONS, 123, "FillUserInfo", 1002);
        XYPermissionProxyFragment fragment = XYPermissionProxyFragment.newInstance(permissionRequest, new XYPermissionProxyFragment.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
            }

            @Override
            public void onPermissionsDenied(int requestCode, @NonNull List<String> deniedPerms) {
            }
        });
        // commitNowAllowingStateLoss adds the fragment at once, even if the activity state was
        // already saved.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
    }

    private void startVideoCall() {
        if (goddessDetail == null) {
            return;
        }
        // Without storage permission, the permission flow starts and no call is placed on this
        // tap.
        if (!hasStoragePermission()) {
            storagePermissionTask();
            return;
        }

        Map<String, String> map = new HashMap<>();
        String userCategory = UserStore.getRegister(mContext).userInfo.isVip() ? "vip" : "not vip";
        map.put("user_category", userCategory);
        map.put("anchorid", anchorUserId);
        map.put("anchorname", goddessDetail.getNickName());
        map.put("from", from);
        EventTracker.getInstance().onKVEvent(this, "Dorvolio_home_anchor_video_click", map);

        AccountAo ao = new AccountAo();
        UserInfoBean userInfo = UserStore.getRegister(this).userInfo;
        if (userInfo != null) {
            ao.userId = userInfo.userId;
        }
        // Marks the profile page as the call's origin for code that reads this shared session
        // field.
        UserSessionState.currentLabel = "fromPersonActivity";//当前从哪里来的   fromPersonActivity表示从个人主页来的
        // The status is appended to the event name, for example "ClickGoLiveLocalOnlineState1" for
        // a busy user.
        EventTracker.getInstance().onEvent("ClickGoLiveLocalOnlineState" + goddessDetail.getStatus(), null);//分析数据
        Logger.logWithTag("PersonalActivityFrom", "from   " + from);
        // The price is passed as the free-card price only for these two sources; the (int) cast
        // drops any fraction, so 29.9 becomes 29.
        if (TextUtils.equals("pupularfragment", from) ||
                TextUtils.equals("VideoFragment", from)) {
            //只有 热门 和 视频 界面才会显示免费卡连线的价格信息
            ServiceLocator.getService(DorvolioService.class).setUserFreeCard((int) goddessDetail.getPrice());
        }
        // VIP users go through the pre-call check; non-VIP users go straight to the live screen,
        // both with vsId and the same source tag.
        if (UserStore.isVip()) {
            //vip 用户
            ServiceLocator.getService(IArgoraService.class).CheckBeforeLianMai(mActivity, goddessDetail.vsId, "FromMySelfCall", null);
        } else {
            //非vip用户
            ServiceLocator.getService(IArgoraService.class).goLiveActivity(mActivity, goddessDetail.vsId, "FromMySelfCall");
        }

        // Reports the call to the server after the call screen is requested. Only userId and event
        // are set on the request; the app id travels inside extra.
        DorvolioAppEventInformAo dorvolioAppEventInformAo = new DorvolioAppEventInformAo();
        dorvolioAppEventInformAo.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
        dorvolioAppEventInformAo.event = "details_page_call";

        Map<String, String> params = new HashMap<>();
        params.put("robotAppId", UserStore.getRegister(AppContextHolder.getContext()).userInfo.appId);
        params.put("robotUid", String.valueOf(goddessDetail.vsId));
        dorvolioAppEventInformAo.extra = new Gson().toJson(params);
        MineApi.reportAppEvent(dorvolioAppEventInformAo, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit results matter only on the own profile.
        if (!isOwnProfile) {
            return;
        }
        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
            // Reloads the edited values from the stored registration, since the editor returns no
            // data in the intent here.
            userInfoBean = UserStore.getRegister(this).userInfo;
            anchorUserId = userInfoBean.userId;
            nickname = userInfoBean.nickname;
            age = userInfoBean.getAge();
            headImgUrl = userInfoBean.headImg;
            sex = userInfoBean.sex;
            refreshProfileAfterEdit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userUpdateEvent(CountFactory userUpdateEvent) {
        // Ignores events that arrive before afterInject has bound the views.
        if (tvAge == null) {
            return;
        }
        // Updates the header views straight from stored user info; goddessDetail is not changed
        // here.
        userInfoBean = UserStore.getRegister(this).userInfo;
        anchorUserId = userInfoBean.userId;
        nickname = userInfoBean.nickname;
        age = userInfoBean.getAge();
        headImgUrl = userInfoBean.headImg;
        sex = userInfoBean.sex;
        tvName.setText(nickname);
        ImageLoader.loadImage(ivHeader, headImgUrl);
        tvAge.setText(", " + age);
        tvDescript.setText(userInfoBean.extendInfo);
        tvCenter.setText(nickname);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpAnchorInfoAo(DorvolioEventPhotoEdit editPhoto) {
        // A null list leaves its section untouched, while an empty list hides it through the
        // update methods.
        if (editPhoto.albums != null) {
            updateAlbumPics(editPhoto.albums);
        }
        if (editPhoto.secrets != null) {
            updateSecretPics(editPhoto.secrets);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering from EventBus keeps events from reaching this destroyed page.
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending runnable on uiHandler, including the guide hide, the
        // like animation and the match dialog.
        uiHandler.removeCallbacksAndMessages(null);
        Map<String, String> map = new HashMap<>();
        // Duration in whole seconds by integer division, for example 12,750 ms reports "12".
        map.put("time", String.valueOf((System.currentTimeMillis() - createTime) / 1000));
        // Anchor fields are added only when a detail with a non-empty vsId was loaded.
        if (goddessDetail != null && !TextUtils.isEmpty(goddessDetail.vsId)) {
            map.put("anchor_id", goddessDetail.vsId);
            map.put("anchorname", goddessDetail.getNickName());

        }
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_home_anchor_screenview", map);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusBaseData baseData) {
        // Closes the page when a report event is posted.
        if (TextUtils.equals(baseData.KEY, EventBusBaseData.ReprotEvent)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the secret items each time the page comes back to the foreground.
        secretAdapter.notifyDataSetChanged();
    }

    /**
     * Album adapter; each row shows one picture URL with the play badge hidden.
     */
    private class AlbumAdapter extends BaseQuickAdapter<DorvolioSecretPicBean, BaseViewHolder> {


        public AlbumAdapter(int layoutResId, List<DorvolioSecretPicBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DorvolioSecretPicBean item) {
            CamdyImageView imageView = helper.getView(R.id.imageView);
            // Loads a resized WebP version of the item URL into the view.
            ImageLoader.setOssWebpResizedUri(imageView, item.url);
            helper.getView(R.id.iv_play).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the popup if it is still showing when the page leaves the screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
