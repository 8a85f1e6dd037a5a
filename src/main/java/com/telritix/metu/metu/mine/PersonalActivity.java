/*
 * Shows a profile page for either the signed-in user or another user named by the "userId" intent
 * extra. initViews checks the cached registration, wires the views, and builds one comment list
 * whose header holds the album, secret, tag and comment-count sections. It then calls getData,
 * which either builds a GoddessDetail from the cached user info or fetches it from the server;
 * bindDetail fills the views and comments are paged in afterwards. The shared goddess field feeds
 * the like, chat, video call, photo preview and match dialog paths. EventBus events and the edit
 * screen's result refresh the header and photo lists, and onDestroy reports how long the page
 * stayed open.
 */
package com.telritix.metu.metu.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.util.ContextHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.DensityUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.xiaoying.common.Utils;
import com.telritix.metu.common.AppContextHolder;
import com.telritix.metu.common.analytics.EventTracker;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.user.AppConfig;
import com.telritix.metu.common.user.RegisterBean;
import com.telritix.metu.common.user.UserCache;
import com.telritix.metu.common.user.UserInfoBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.common.util.ImageLoader;
import com.telritix.metu.common.util.LocaleUtils;
import com.telritix.metu.common.widget.CamdyImageView;
import com.telritix.metu.R;
import com.telritix.metu.metu.MineNavigator;
import com.telritix.metu.metu.agora.AgoraApi;
import com.telritix.metu.metu.agora.data.LinkPriceAo;
import com.telritix.metu.metu.agora.data.LinkPriceBean;
import com.telritix.metu.metu.dialog.MatchDialog;
import com.telritix.metu.metu.event.UserUpdateEvent;
import com.telritix.metu.metu.helper.LikeHelper;
import com.telritix.metu.metu.helper.MenuHelper;
import com.telritix.metu.metu.helper.PayHelper;
import com.telritix.metu.metu.home.data.RoomDataWrapper;
import com.telritix.metu.metu.mine.data.AppEventInformAo;
import com.telritix.metu.metu.mine.data.CommentBean;
import com.telritix.metu.metu.mine.data.EditApi;
import com.telritix.metu.metu.mine.data.EditAo;
import com.telritix.metu.metu.mine.data.EventPhotoEdit;
import com.telritix.metu.metu.mine.data.GoddessDetail;
import com.telritix.metu.metu.mine.data.SecretPicBean;
import com.telritix.metu.metu.mine.data.TagBean;
import com.telritix.metu.metu.mine.edit.EditUserInfoActivity;
import com.telritix.metu.metu.permission.Permission;
import com.telritix.metu.metu.permission.PermissionRequest;
import com.telritix.metu.metu.permission.XYPermissionProxyFragment;
import com.telritix.metu.metu.purchase.data.AccountApi;
import com.telritix.metu.metu.purchase.data.AccountAo;
import com.telritix.metu.metu.purchase.data.AccountDetail;
import com.telritix.metu.metu.widget.CustomCoordinatorLayout;
import com.telritix.metu.metu.widget.LoadingFooter;
import com.telritix.metu.metu.widget.TagCloudLayout;
import com.telritix.service.agora.IArgoraService;
import com.telritix.service.core.ServiceLocator;
import com.telritix.service.rongim.IRongIMService;
import com.telritix.service.rongim.RongImConstants;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for EditUserInfoActivity. onActivityResult refreshes only when this code comes
     * back with RESULT_OK and the page shows the signed-in user.
     */
    private static final int REQUEST_CODE_EDIT = 1006;
    private ImageView ivHeader, mIvEdit, ivBack, ivMessage, ivVideo, ivAlbum, ivSecret, ivCity;
    private String userId;
    private TextView tvName, tvAge, tvCity, tvDiscount, tvCenter;
    private TextView tvDescription, tvSex, tvTag, tvVerified, tvAlbumNums, tvSecretNums, tvCommentNums;
    private CommentAdapter commentAdapter;
    private AlbumAdapter albumAdapter;
    private SecretAdapter secretAdapter;
    private RecyclerView commentRecycler;
    /**
     * Profile being shown. It is null until getData builds it for the signed-in user or
     * loadGoddessDetail's callback sets it, which is why several click paths return early while it
     * is null.
     */
    public GoddessDetail goddess;
    private String headImgUrl, nickname, age;
    private RecyclerView secretRecycler, albumRecycler;
    private LinearLayout albumTitleLayout, secretTitleLayout;
    private TagCloudLayout tagLayout;
    private TagAdapter tagAdapter;
    /**
     * Recomputed from the VIP status on every tap in onClick, before any branch runs. The photo
     * click listeners and list navigations read whatever value the last tap left here.
     */
    private String userCategory;
    private String from;
    private UserInfoBean userInfoBean;
    /**
     * Read from the intent. When true, the top-right icon opens EditUserInfoActivity instead of
     * the report menu, and bindDetail hides the message and video buttons.
     */
    public boolean canEdit;
    /**
     * Sent as appId in the detail and comment requests, so the server knows which app the shown
     * profile belongs to.
     */
    private String targetAppId;
    /**
     * Makes sure the open-success event is sent once per activity. bindDetail can run more than
     * once: for the signed-in user's page, and again after each detail reload.
     */
    private boolean profileOpenTracked;
    public ImageView ivLike, ivNotLike;
    public SimpleDraweeView likeGuide;
    private View btnLayout;
    private View likeParent;
    private LinearLayout commentsLayout;
    /**
     * True only when the intent's userId equals the cached user id. It chooses a local build over
     * a server fetch, hides the like and action buttons, and gates onActivityResult.
     */
    private boolean isSelf = false;
    /**
     * Set at the end of initViews; onDestroy reports the seconds elapsed since then.
     */
    private long createTime;

    @Override
    protected int getLayoutId() {
        return R.layout.live_onetoone_girl_detail;
    }

    @Override
    protected void initViews() {
        userId = getIntent().getStringExtra("userId");
        from = getIntent().getStringExtra("from");
        targetAppId = getIntent().getStringExtra("targetAppId");
        canEdit = getIntent().getBooleanExtra("canEdit", false);
        // The cached registration and its user id must both exist. Otherwise the activity finishes
        // before any view is bound, because every later step dereferences them.
        RegisterBean registerBean = UserManager.getRegisterBean(this);
        if (registerBean == null) {
            finish();
            return;
        }
        userInfoBean = registerBean.userInfo;
        if (userInfoBean.userId == null) {
            finish();
            return;
        }
        // equals is called on the cached id, so a missing intent userId just leaves isSelf false.
        if (userInfoBean.userId.equals(userId)) {
            isSelf = true;
        }
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        ivBack = findViewById(R.id.iv_back);
        tvCenter = findViewById(R.id.tv_center);
        ivHeader = findViewById(R.id.iv_header);
        mIvEdit = findViewById(R.id.iv_edit);
        tvName = findViewById(R.id.tv_name);
        tvVerified = findViewById(R.id.tv_verified);
        tvDiscount = findViewById(R.id.tv_discount);
        tvAge = findViewById(R.id.tv_age);
        tvDescription = findViewById(R.id.live_onetoone_girl_descript);
        tvSex = findViewById(R.id.tv_sex);
        ivMessage = findViewById(R.id.iv_message);
        ivVideo = findViewById(R.id.iv_vedio);
        btnLayout = findViewById(R.id.rl_btn);
        tvCity = findViewById(R.id.tv_city);
        ivCity = findViewById(R.id.iv_city);
        tvTag = findViewById(R.id.tv_tag);
        ivSecret = findViewById(R.id.iv_secret);
        commentRecycler = findViewById(R.id.recyclerView_comments);
        ivLike = findViewById(R.id.iv_like);
        ivNotLike = findViewById(R.id.iv_not_like);
        likeParent = findViewById(R.id.like_parent);

        ivBack.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        ivVideo.setOnClickListener(this);


        // Swaps the toolbar icons and the centred title's alpha as the app bar expands or
        // collapses.
        appBarLayout.addOnOffsetChangedListener(appBarListener);
        // The adapter starts with no data. initHeadView adds the header view with the album,
        // secret, tag and count sections, so those sections scroll together with the comments in
        // this single RecyclerView.
        commentAdapter = new CommentAdapter(R.layout.item_anchor_comment, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecycler.setLayoutManager(linearLayoutManager);
        // Paging past the first page goes through loadMoreComments, which advances pageNo;
        // loadFirstComments only fills the first page.
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreComments();
            }
        }, commentRecycler);
        commentAdapter.setLoadMoreView(new LoadingFooter());
        commentRecycler.setAdapter(commentAdapter);
        // Must run before getData, because the render methods use the header views and adapters
        // created here.
        initHeadView();

        // Registered before the data load so that updates from the edit screens reach this page;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        getData();//初始化数据
        createTime = System.currentTimeMillis();
    }

    /**
     * Inflates the header layout, keeps its views in fields and attaches it to commentAdapter. The
     * album and secret lists are horizontal and share one item decoration. Tapping a section title
     * goes to onClick, which opens the full photo list.
     */
    private void initHeadView() {
        View headview = View.inflate(mContext, R.layout.live_onetoone_girl_detail_head, null);
        albumTitleLayout = headview.findViewById(R.id.ll_album_tilte);
        secretTitleLayout = headview.findViewById(R.id.ll_secret_title);
        tvAlbumNums = headview.findViewById(R.id.tv_album_nums);
        ivAlbum = headview.findViewById(R.id.iv_album);
        albumRecycler = headview.findViewById(R.id.recyclerView_album);
        secretRecycler = headview.findViewById(R.id.recyclerView_secret);
        tvSecretNums = headview.findViewById(R.id.tv_secret_nums);
        tvCommentNums = headview.findViewById(R.id.tv_commont_nums);
        tagLayout = headview.findViewById(R.id.tagLayout);
        commentsLayout = headview.findViewById(R.id.ll_comments);

        albumTitleLayout.setOnClickListener(this);
        secretTitleLayout.setOnClickListener(this);

        LinearLayoutManager albumManager = new LinearLayoutManager(mContext);
        albumManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager secretManager = new LinearLayoutManager(mContext);
        secretManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        albumRecycler.setLayoutManager(albumManager);
        secretRecycler.setLayoutManager(secretManager);
        // Albums and secrets use the same item layout. AlbumAdapter always hides the play icon,
        // while SecretAdapter shows lock and play icons depending on the item.
        albumAdapter = new AlbumAdapter(R.layout.metu_imageview, null);
        albumAdapter.setOnItemClickListener(albumClickListener);
        albumRecycler.setAdapter(albumAdapter);
        albumRecycler.addItemDecoration(itemDecoration);
        secretAdapter = new SecretAdapter(R.layout.metu_imageview, null);
        secretAdapter.setOnItemClickListener(secretClickListener);
        secretRecycler.setAdapter(secretAdapter);
        secretRecycler.addItemDecoration(itemDecoration);
        tagAdapter = new TagAdapter(mContext, null);
        tagLayout.setAdapter(tagAdapter);
        commentAdapter.addHeaderView(headview);
    }


    /**
     * Opens the photo preview at the tapped position with the whole album list, then logs a click
     * event with the anchor id, name and user category.
     */
    BaseQuickAdapter.OnItemClickListener albumClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            List<SecretPicBean> albums = albumAdapter.getData();
            // An empty list has no item for the position to point at, so the preview is not
            // opened.
            if (albums == null || albums.isEmpty()) {
                return;
            }
            MineNavigator.openPhotoPreview(mActivity, (ArrayList<SecretPicBean>) albums, position, "Albums", goddess.getAppId(), goddess.getUserId(), userCategory, goddess.getNickName(), from);
            HashMap<String, String> params = new HashMap<>();
            params.put("user_category", userCategory);
            params.put("anchorid", userId);
            params.put("anchorname", goddess.getNickName());
            EventTracker.getInstance().onKVEvent(mContext, "MetU_home_anchor_album_photo_click", params);
        }
    };

    /**
     * Works like the album listener, but also sends "from" and picks the event name by whether the
     * tapped item is a video.
     */
    BaseQuickAdapter.OnItemClickListener secretClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            List<SecretPicBean> secrets = secretAdapter.getData();
            if (secrets == null || secrets.isEmpty()) {
                return;
            }
            MineNavigator.openPhotoPreview(mActivity, (ArrayList<SecretPicBean>) secretAdapter.getData(), position, "Secrets",
                    goddess.getAppId(), goddess.getUserId(), userCategory, goddess.getNickName(), from);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_category", userCategory);
            params.put("anchorid", userId);
            params.put("anchorname", goddess.getNickName());
            params.put("from", from);
            if (secretAdapter.getData().get(position).isVideo()) {
                EventTracker.getInstance().onKVEvent(mContext, "MetU_home_anchor_secrets_video_click", params);
            } else {
                EventTracker.getInstance().onKVEvent(mContext, "MetU_home_anchor_secrets_photo_click", params);
            }
        }
    };

    AppBarStateChangeListener appBarListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            // Expanded and collapsed states each set their own back and right-hand icons. The
            // centred title is hidden (alpha 0) while expanded and shown (alpha 1) once collapsed;
            // intermediate states change nothing.
            if (state == State.EXPANDED) {
                ivBack.setImageResource(R.drawable.live_onetoone_back);
                if (canEdit) {
                    mIvEdit.setImageResource(R.drawable.live_onetoone_edit_goddess);
                } else {
                    mIvEdit.setImageResource(R.drawable.iv_report);
                }
                tvCenter.setAlpha(0);

            } else if (state == State.COLLAPSED) {
                ivBack.setImageResource(R.drawable.vivashow_base_icon_title_back_n);
                if (canEdit) {
                    mIvEdit.setImageResource(R.drawable.live_onetoone_edit_goddess);
                } else {
                    mIvEdit.setImageResource(R.drawable.vidstatus_im_more_n);
                }
                tvCenter.setAlpha(1f);

            }
        }
    };

    /**
     * Adds a right gap of 8 dp after every image in the two horizontal lists; onDraw only defers
     * to the default. For example, at density 3 the gap is 24 px.
     */
    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Set after super so that this right offset is the value kept.
            outRect.right = DensityUtils.dp2px(mContext, 8);
        }
    };

    /**
     * Binds the loaded detail straight away and then refreshes the cached account's gold and
     * vipStatus from the server. Binding does not wait for the account request. loadGoddessDetail
     * calls this once goddess is set.
     */
    private void requestRemain() {
        AccountAo accountAo = new AccountAo();
        UserInfoBean userInfo = UserManager.getRegisterBean(this).userInfo;
        if (userInfo != null) {
            accountAo.userId = userInfo.userId;
        }
        bindDetail();
        AccountApi.getAccountDetail(accountAo, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(AccountDetail accountDetail) {
                // The registration is read again inside the callback, so only gold and vipStatus
                // are overwritten and the rest of the cached copy is saved as it stands then.
                RegisterBean register = UserManager.getRegisterBean(getApplicationContext());
                register.userInfo.gold = accountDetail.gold;
                register.userInfo.vipStatus = accountDetail.vipStatus;
                UserManager.saveRegisterBean(getApplicationContext(), register);
                Observable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }

                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void getData() {

        Log.e("getDate", "userInfoBean.userId  " + userInfoBean.userId + " userId " + userId);
        // For the signed-in user, everything comes from the cache and two paged requests. For
        // anyone else, one detail request supplies the page.
        if (isSelf) {
            // The secrets and albums requests both ask for page 1 with 10 items. Each callback
            // renders on its own, in whatever order the responses arrive.
            EditAo goddessAo = new EditAo();
            goddessAo.userId = userId;
            goddessAo.token = UserManager.getRegisterBean(PersonalActivity.this).token;
            goddessAo.page = 1;
            goddessAo.pageSize = 10;
            EditApi.getSecrets(goddessAo, new RetrofitCallback<List<SecretPicBean>>() {
                @Override
                public void onSuccess(List<SecretPicBean> secretPicBeans) {
                    //自己的秘密照片
                    renderSecrets(secretPicBeans);
                }
            });

            EditApi.getAlbums(goddessAo, new RetrofitCallback<List<SecretPicBean>>() {
                @Override
                public void onSuccess(List<SecretPicBean> secretPicBeans) {
                    //自己的相册
                    renderAlbums(secretPicBeans);
                }
            });
            // Builds the detail from cached user info, with headImg as both the cover and the only
            // entry in covers. getAge() must return a decimal integer string, or parseInt throws.
            GoddessDetail detail = new GoddessDetail();
            List<String> covers = new ArrayList<>();
            covers.add(userInfoBean.headImg);
            detail.setDescription(userInfoBean.extendInfo);
            detail.setNickName(userInfoBean.nickname);
            detail.setAge(Integer.parseInt(userInfoBean.getAge()));
            detail.setDescription(userInfoBean.extendInfo);
            detail.setGender(userInfoBean.sex);
            detail.setCover(userInfoBean.headImg);
            detail.setCovers(covers);
            goddess = detail;
            // bindDetail renders covers as the album list and goddess.getSecrets() as the secret
            // list. Whichever runs last, this or the getAlbums/getSecrets callbacks, decides what
            // those lists show.
            bindDetail();
        } else {
            //非自己资料
            loadGoddessDetail(String.valueOf(userId));
        }
    }

    /**
     * The title and list are shown only for a non-empty list, and only then is the count updated;
     * for example, 3 items show "3". setNewData still runs for null or empty input, so the adapter
     * is cleared too.
     */
    private void renderSecrets(List<SecretPicBean> secretPicBeans) {
        if (secretAdapter != null) {
            if (secretPicBeans != null && !secretPicBeans.isEmpty()) {
                secretTitleLayout.setVisibility(View.VISIBLE);
                secretRecycler.setVisibility(View.VISIBLE);
                tvSecretNums.setText(String.valueOf(secretPicBeans.size()));
            } else {
                secretTitleLayout.setVisibility(View.GONE);
                secretRecycler.setVisibility(View.GONE);
            }
            secretAdapter.setNewData(secretPicBeans);
        }
    }

    /**
     * Same show, hide and count rules as renderSecrets, applied to the album section.
     */
    private void renderAlbums(List<SecretPicBean> albumBeans) {
        if (albumAdapter != null) {
            if (albumBeans != null && !albumBeans.isEmpty()) {
                albumRecycler.setVisibility(View.VISIBLE);
                albumTitleLayout.setVisibility(View.VISIBLE);
                tvAlbumNums.setText(String.valueOf(albumBeans.size()));
            } else {
                albumRecycler.setVisibility(View.GONE);
                albumTitleLayout.setVisibility(View.GONE);
            }
            albumAdapter.setNewData(albumBeans);
        }
    }

    /**
     * The request names the shown profile (userId, appId) and the viewer (consumerAppId,
     * consumerUserId). A null body falls back to the signed-in user's cached info. Then
     * requestRemain binds the page and loadFirstComments fetches comments. Only onSuccess is
     * overridden here.
     */
    private void loadGoddessDetail(String userId) {
        EditAo ao = new EditAo();
        ao.userId = userId;
        ao.appId = targetAppId;
        ao.consumerAppId = AppConfig.getAppId();
        ao.consumerUserId = UserManager.getRegisterBean(mContext).userInfo.userId;
        ao.token = UserManager.getRegisterBean(PersonalActivity.this).token;
        EditApi.getGoddessDetail(ao, new RetrofitCallback<GoddessDetail>() {
            @Override
            public void onSuccess(GoddessDetail goddessDetailBean) {
                if (goddessDetailBean == null) {
                    GoddessDetail detail = new GoddessDetail();
                    List<String> covers = new ArrayList<>();
                    covers.add(userInfoBean.headImg);
                    detail.setDescription(userInfoBean.extendInfo);
                    detail.setNickName(userInfoBean.nickname);
                    // Like the self branch in getData, this needs getAge() to be a numeric string.
                    detail.setAge(Integer.parseInt(userInfoBean.getAge()));
                    detail.setDescription(userInfoBean.extendInfo);
                    detail.setGender(userInfoBean.sex);
                    detail.setCover(userInfoBean.headImg);
                    detail.setCovers(covers);
                    goddess = detail;
                } else {
                    goddess = goddessDetailBean;
                }
                requestRemain();
                loadFirstComments();
            }
        });
    }

    /**
     * Comment page index. loadMoreComments pre-increments it, so the first load-more asks for page
     * 2; loadFirstComments sends whatever value it currently holds.
     */
    int pageNo = 1;

    //加载第一页评论
    private void loadFirstComments() {
        EditAo ao = new EditAo();
        ao.page = pageNo;
        // Both comment requests use a page size of 20.
        ao.pageSize = 20;
        ao.userId = userId;
        ao.appId = targetAppId;
        EditApi.getComments(ao, new RetrofitCallback<RoomDataWrapper<ArrayList<CommentBean>>>() {
            @Override
            public void onSuccess(RoomDataWrapper<ArrayList<CommentBean>> commentBeanRoomDataWrapper) {
                // The comments section is shown when there is at least one comment or at least one
                // comment tag. For example, zero comments and 2 tags still show it. A null wrapper
                // counts as no comments and skips renderComments.
                boolean hasTags;
                boolean hasComments;
                if (commentBeanRoomDataWrapper != null) {
                    renderComments(commentBeanRoomDataWrapper.getData());
                    hasComments = commentBeanRoomDataWrapper.getData() != null && commentBeanRoomDataWrapper.getData().size() > 0;
                } else {
                    hasComments = false;
                }
                // goddess is always set before this runs, because loadFirstComments is only called
                // from loadGoddessDetail's success path.
                hasTags = goddess.getCommentTag() != null && goddess.getCommentTag().size() > 0;
                if (hasComments || hasTags) {
                    commentsLayout.setVisibility(View.VISIBLE);
                } else {
                    commentsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Appends the next page of comments. A null or empty page ends loading. A page flagged hasMore
     * completes this round and keeps loading enabled; any other page is appended and then loading
     * ends. pageNo advances before the request, whatever its outcome.
     */
    private void loadMoreComments() {
        EditAo ao = new EditAo();
        ao.page = ++pageNo;
        ao.pageSize = 20;
        ao.userId = userId;
        ao.appId = targetAppId;
        EditApi.getComments(ao, new RetrofitCallback<RoomDataWrapper<ArrayList<CommentBean>>>() {
            @Override
            public void onSuccess(RoomDataWrapper<ArrayList<CommentBean>> commentBeanRoomDataWrapper) {
                if (commentBeanRoomDataWrapper == null || commentBeanRoomDataWrapper.getData() == null || commentBeanRoomDataWrapper.getData().size() == 0) {
                    if (commentAdapter != null) {
                        commentAdapter.loadMoreEnd();
                    }
                } else {
                    if (commentAdapter != null) {
                        if (commentBeanRoomDataWrapper.isHasMore()) {
                            commentAdapter.loadMoreComplete();
                            commentAdapter.addData(commentBeanRoomDataWrapper.getData());
                            commentAdapter.notifyDataSetChanged();
                        } else {
                            commentAdapter.addData(commentBeanRoomDataWrapper.getData());
                            commentAdapter.loadMoreEnd();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills the header from goddess, which must be set, and then the button and like rows. Network
     * callbacks can arrive after the page closes, so binding is skipped on a finishing or
     * destroyed activity. The header fields are set only when covers is non-null.
     */
    private void bindDetail() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        //头部美女信息
        if (goddess.getCovers() != null) {
            tvDescription.setText(goddess.getDescription());
            tvAge.setText(String.valueOf(goddess.getAge()));
            // A verifyFlag of 1 shows the badge. showGuideView is posted so that it runs after
            // layout and the popup anchors to a measured tvVerified.
            tvVerified.setVisibility(goddess.verifyFlag == 1 ? View.VISIBLE : View.GONE);
            if (goddess.verifyFlag == 1) {
                tvDiscount.post(new Runnable() {
                    @Override
                    public void run() {
                        showGuideView();
                    }
                });
            }
            // An empty distance or the literal text "null" hides the distance label. The text is
            // set either way; for example, "3.2" becomes "3.2km".
            if (TextUtils.isEmpty(goddess.distance) || TextUtils.equals("null", goddess.distance)) {
                tvDiscount.setVisibility(View.GONE);
            } else {
                tvDiscount.setVisibility(View.VISIBLE);
            }
            tvDiscount.setText(goddess.distance + "km");
            // Gender 0 picks the female icon and background; any other value picks the male ones.
            // setBounds to 32×32 px is needed because setCompoundDrawables draws with the bounds
            // as given.
            if (goddess.getGender() == 0) {
                //女
                Drawable drawable = getResources().getDrawable(R.drawable.live_onetoone_female_n);
                drawable.setBounds(0, 0, 32, 32);
                tvSex.setCompoundDrawables(drawable, null, null, null);
                tvSex.setBackgroundResource(R.drawable.live_onetoone_shape_sex_age_bg);
            } else {
                //男
                Drawable drawable = getResources().getDrawable(R.drawable.live_onetoone_male_n);
                drawable.setBounds(0, 0, 32, 32);
                tvSex.setCompoundDrawables(drawable, null, null, null);
                tvSex.setBackgroundResource(R.drawable.live_onetoone_shape_city);
            }
            // The sex badge shows the age next to its icon.
            tvSex.setText(String.valueOf(goddess.getAge()));
            if (!TextUtils.isEmpty(goddess.tag)) {
                tvTag.setVisibility(View.GONE);
                tvTag.setText(goddess.tag);
            } else {
                tvTag.setVisibility(View.GONE);
            }
            ImageLoader.load(ivHeader, goddess.getCover());
            tvCenter.setText(goddess.getNickName());
            tvName.setText(goddess.getNickName());

            //相册
            List<String> albums = goddess.getCovers();
            List<SecretPicBean> albumBeans = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                albumBeans.add(new SecretPicBean(albums.get(i)));
            }
            renderAlbums(albumBeans);
            //秘密
            renderSecrets(goddess.getSecrets());
            //comment标签
            renderTags(goddess.getCommentTag());
        }
        // canEdit hides the action buttons and shows the edit icon. Otherwise the city name and
        // flag are shown when present, and the signed-in user's own page hides the report icon and
        // the buttons. updateLikeState then sets btnLayout again, so its choice wins.
        if (canEdit) {
            btnLayout.setVisibility(View.GONE);
            mIvEdit.setImageResource(R.drawable.live_onetoone_edit_goddess);
        } else {
            if (goddess.getRegionName() != null) {
                tvCity.setVisibility(View.VISIBLE);
                tvCity.setText(goddess.getRegionName());
            }
            if (!TextUtils.isEmpty(goddess.flagUrl)) {
                ImageLoader.load(ivCity, goddess.flagUrl);
            }
            if (isSelf) {
                mIvEdit.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
            } else {
                mIvEdit.setVisibility(View.VISIBLE);
                mIvEdit.setImageResource(R.drawable.iv_report);
                btnLayout.setVisibility(View.VISIBLE);
            }
        }
        updateLikeState();
        if (!profileOpenTracked) {
            EventTracker.getInstance().onKVEvent(ContextHolder.getContext(), "MetU_anchor_profile_open_success", null);
            profileOpenTracked = true;
        }

    }

    /**
     * A liked profile (by vsId) shows the action buttons and hides the like row; a profile not
     * liked does the reverse, and the signed-in user's page hides both. The like guide plays only
     * while the stored flag is still true, and the flag is cleared at once. Listeners are set
     * again on every call.
     */
    private void updateLikeState() {
        if (goddess == null) {
            return;
        }
        if (LikeHelper.isLiked(goddess.vsId)) {
            btnLayout.setVisibility(View.VISIBLE);
            likeParent.setVisibility(View.GONE);
        } else {
            btnLayout.setVisibility(View.GONE);
            likeParent.setVisibility(View.VISIBLE);
        }
        if (isSelf) {
            btnLayout.setVisibility(View.GONE);
            likeParent.setVisibility(View.GONE);
        }
        // Looked up here before setLikeListener runs, so the like click always finds it set.
        likeGuide = findViewById(R.id.iv_like_guide);
        if (PrefUtils.getBoolean(ContextHolder.getContext(), "firstInPersonalActivity", true)) {
            likeGuide.setVisibility(View.VISIBLE);
            ImageLoader.loadAnimated(R.drawable.animation_like, likeGuide);
            // Hides the first-visit guide animation after 6 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    likeGuide.clearAnimation();
                    likeGuide.setVisibility(View.GONE);
                }
            }, 6000);
            PrefUtils.putBoolean(ContextHolder.getContext(), "firstInPersonalActivity", false);
            likeGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    setLikeListener();
                }
            });
        }
        setLikeListener();
        setNotLikeListener();
    }

    /**
     * Hides the like row only. Nothing is stored, so the next updateLikeState shows it again if
     * the profile is still not liked.
     */
    private void setNotLikeListener() {
        ivNotLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                likeParent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A like click plays the click animation for 1.5 s, then hides it and slides the action
     * buttons in. Meanwhile it logs the click and reports the like, which leads to the match
     * dialog. It also shows a toast and marks vsId as liked, so later updateLikeState calls show
     * the buttons.
     */
    private void setLikeListener() {
        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                likeGuide.setVisibility(View.VISIBLE);
                ImageLoader.loadAnimated(R.drawable.click_like_animation, likeGuide);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeGuide.clearAnimation();
                        likeGuide.setVisibility(View.GONE);
                        showLikeButtonAnimation();
                    }
                }, 1500);
                trackLikeClick();
                reportRobotLike();
                ToastUtils.makeIconToast(ContextHolder.getContext(), getString(R.string.like_had_been_sent), R.drawable.iv_like).show();
                LikeHelper.markLiked(goddess.vsId);
            }
        });
    }

    private void trackLikeClick() {
        if (goddess == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("anchor_id", goddess.vsId);
        params.put("anchorname", goddess.getNickName());
        EventTracker.getInstance().onKVEvent(ContextHolder.getContext(), "MetU_home_anchor_like_click", params);
    }

    /**
     * Hides the like row and slides btnLayout up from one full own height below its place to its
     * final spot over 800 ms. For a 120 px tall layout, it starts 120 px lower.
     */
    private void showLikeButtonAnimation() {
        likeParent.setVisibility(View.GONE);
        btnLayout.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(800);
        btnLayout.startAnimation(translateAnimation);
    }


    /**
     * Sends a tip message into the vsId conversation, then shows the dialog on the current top
     * activity, since the 3 s delay before this call may span a screen change. Tapping the dialog
     * registers the user's name and cover with the messaging service before starting the
     * conversation.
     */
    private void showMatchDialog() {
        ServiceLocator.getService(IRongIMService.class).sendTipContent(String.valueOf(goddess.vsId), getString(R.string.you_like_both));
        final MatchDialog matchDialog = new MatchDialog(AppContextHolder.getInstance().getTopActivity());
        matchDialog.setCover(goddess.getCover());
        matchDialog.setMessage(String.format(getResources().getString(R.string.like_eachother), goddess.getNickName()));
        matchDialog.show();
        matchDialog.setListener(new MatchDialog.MatchDialogListener() {
            @Override
            public void onClick() {
                if (goddess == null) {
                    return;
                }
                matchDialog.dismiss();
                ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(goddess.vsId, goddess.getNickName(), goddess.getCover());
                ServiceLocator.getService(IRongIMService.class).startConversation(mActivity, goddess.vsId, goddess.getNickName());
            }
        });
    }

    /**
     * Reports a "user_like_robot" event whose extra is JSON with robotAppId and robotUid. Both
     * appId fields come from the signed-in user's cached info, and robotUid is goddess.vsId. The
     * match dialog is shown 3 s after the report succeeds.
     */
    private void reportRobotLike() {
        RegisterBean registerBean = UserManager.getRegisterBean(ContextHolder.getContext());
        UserInfoBean userInfoBean = registerBean.userInfo;
        AppEventInformAo ao = new AppEventInformAo();
        ao.appId = userInfoBean.appId;
        ao.userId = registerBean.userInfo.userId;
        ao.event = "user_like_robot";
        HashMap<String, String> params = new HashMap<>();
        params.put("robotAppId", userInfoBean.appId);
        params.put("robotUid", String.valueOf(goddess.vsId));
        ao.extra = new Gson().toJson(params);
        EditApi.reportEvent(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object objectRoomDataWrapper) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMatchDialog();
                    }
                }, 3000);
            }
        });
    }

    /**
     * Writes both counts into HTML with colour tags. "%1s" is a string conversion with a minimum
     * width of 1, so values print unchanged; for example, serverNum 12 and recommendNum 5 give "12
     * called, 5 recommended". setNewData then replaces the whole list.
     */
    private void renderComments(List<CommentBean> commentBeans) {
        if (commentAdapter != null) {
            String nums = String.format("<font color=#F23984>%1s</font> called, " +
                            "<font color=#F23984>%2s</font> recommended",
                    goddess.serverNum, goddess.recommendNum);
            tvCommentNums.setText(Html.fromHtml(nums));
            commentAdapter.setNewData(commentBeans);
        }
    }

    private void renderTags(List<TagBean> tagBeans) {
        if (tagAdapter != null) {
            // Replaces the tag cloud's data, including with null when the profile has no comment
            // tags.
            tagAdapter.setData(tagBeans);
        }
    }

    /**
     * Puts the new head image in the first cover slot and shows goddess.getCover() in the header;
     * covers must be non-empty, or remove(0) throws. The name, description and age come from the
     * fields set by onActivityResult. Anchors also reload the full detail from the server.
     */
    private void refreshAfterEdit() {
        goddess.getCovers().remove(0);
        goddess.getCovers().add(0, headImgUrl);
        ImageLoader.load(ivHeader, goddess.getCover());
        tvName.setText(nickname);
        tvCenter.setText(nickname);
        tvDescription.setText(userInfoBean.extendInfo);
        tvAge.setText(age);
        if (userInfoBean.isAnchor()) {
            loadGoddessDetail(userId);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped by ClickUtils before any branch or tracking below runs.
        Tracker.onClick(v);
        if (ClickUtils.isFastClick()) {
            return;
        }
        userCategory = UserManager.getRegisterBean(mContext).userInfo.isVip() ? "会员" : "非会员";
        if (v.equals(ivBack)) {
            finish();
        } else if (v.equals(mIvEdit)) {
            if (canEdit) {
                // Passes the lists currently shown; onActivityResult picks up the result using
                // REQUEST_CODE_EDIT.
                Intent intent = new Intent(mContext, EditUserInfoActivity.class);
                intent.putExtra("albums", (ArrayList<SecretPicBean>) albumAdapter.getData());
                intent.putExtra("secrets", (ArrayList<SecretPicBean>) secretAdapter.getData());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            } else {
                MenuHelper.showMenu(mIvEdit);
            }
        } else if (v.equals(ivMessage)) {
            startChat();
        } else if (v.equals(ivVideo)) {
            startVideoCall();
        } else if (v.equals(secretTitleLayout)) {
            if (secretAdapter == null || goddess == null) {
                return;
            }
            // Opens the full secret list, or the album list below, as long as an adapter and
            // goddess exist.
            MineNavigator.openPhotoList(mActivity, (ArrayList<SecretPicBean>) secretAdapter.getData(),
                    "Secrets", goddess.getAppId(), goddess.getUserId(), userCategory, goddess.getNickName(), from);
        } else if (v.equals(albumTitleLayout)) {
            if (albumAdapter == null || goddess == null) {
                return;
            }
            MineNavigator.openPhotoList(mActivity, (ArrayList<SecretPicBean>) albumAdapter.getData(), "Albums",
                    goddess.getAppId(), goddess.getUserId(), userCategory, goddess.getNickName(), from);
        }
    }


    /**
     * Needs vsId and a nickname, or shows a data-error toast. It logs the click, refreshes gold
     * and vipStatus, and opens the conversation only from the account request's onSuccess. On an
     * account error the server's message is shown as a toast.
     */
    private void startChat() {
        if (goddess == null) {
            return;
        }
        if (TextUtils.isEmpty(goddess.vsId) || TextUtils.isEmpty(goddess.getNickName())) {
            ToastUtils.show(R.string.str_data_error);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_category", UserManager.getRegisterBean(mContext).userInfo.isVip() ? "会员" : "非会员");
        params.put("anchorid", userId);
        params.put("from", from);
        params.put("anchorname", goddess.getNickName());
        EventTracker.getInstance().onKVEvent(this, "MetU_home_anchor_chat_click", params);


        AccountAo accountAo = new AccountAo();
        final RegisterBean register = UserManager.getRegisterBean(this);
        final UserInfoBean userInfoBean = register.userInfo;
        if (userInfoBean != null) {
            accountAo.userId = userInfoBean.userId;
        }
        AccountApi.getAccountDetail(accountAo, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(AccountDetail accountDetail) {
                // register holds this same userInfoBean, so saving register stores the new gold
                // and VIP state.
                userInfoBean.gold = accountDetail.gold;
                userInfoBean.vipStatus = accountDetail.vipStatus;
                UserManager.saveRegisterBean(ContextHolder.getContext(), register);
                ServiceLocator.getService(IRongIMService.class)
                        .setUserInfoProvider(goddess.vsId, goddess.getNickName(), goddess.getCover());
                ServiceLocator.getService(IRongIMService.class)
                        .startConversation(mActivity, goddess.vsId, goddess.getNickName());
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                ToastUtils.showToast(mContext, message, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * startVideoCall checks this before placing a call.
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Permission.STORAGE);
    }

    /**
     * EasyPermissions calls this again when request code 123 is granted. It adds a proxy fragment
     * carrying the same code 123, and commitNowAllowingStateLoss attaches it at once, even after
     * the state has been saved.
     */
    @AfterPermissionGranted(123)
    private void storagePermissionTask() {
        PermissionRequest request = new PermissionRequest(Permission.STORAGE, 123, "FillUserInfo", 1002);
        XYPermissionProxyFragment permissionProxyFragment = XYPermissionProxyFragment.newInstance(request, new XYPermissionProxyFragment.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
            }

            @Override
            public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
            }
        });
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, permissionProxyFragment).commitNowAllowingStateLoss();
    }

    /**
     * Without storage permission this only starts the permission request and returns, so that tap
     * places no call. With permission it logs the click, refreshes the account and starts the call
     * through IArgoraService on success. The "details_page_call" event is reported straight away,
     * whatever the account request returns.
     */
    private void startVideoCall() {
        if (goddess == null) {
            return;
        }
        if (!hasStoragePermission()) {
            storagePermissionTask();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_category", UserManager.getRegisterBean(mContext).userInfo.isVip() ? "会员" : "非会员");
        params.put("anchorid", userId);
        params.put("anchorname", goddess.getNickName());
        params.put("from", from);
        EventTracker.getInstance().onKVEvent(this, "MetU_home_anchor_video_click", params);
        AccountAo accountAo = new AccountAo();
        final RegisterBean register = UserManager.getRegisterBean(this);
        final UserInfoBean userInfoBean = register.userInfo;
        if (userInfoBean != null) {
            accountAo.userId = userInfoBean.userId;
        }
        AccountApi.getAccountDetail(accountAo, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(AccountDetail accountDetail) {
                userInfoBean.gold = accountDetail.gold;
                userInfoBean.vipStatus = accountDetail.vipStatus;
                UserManager.saveRegisterBean(ContextHolder.getContext(), register);
                ServiceLocator.getService(IArgoraService.class)
                        .startCall(PersonalActivity.this, goddess.vsId, "FromPerson", from);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                ToastUtils.showToast(mContext, message, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        //事件追踪
        AppEventInformAo ao = new AppEventInformAo();
        // The event's userId and robotAppId both come from the signed-in user's cache; robotUid is
        // the profile's vsId.
        ao.userId = UserManager.getRegisterBean(ContextHolder.getContext()).userInfo.userId;
        ao.event = "details_page_call";
        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("robotAppId", UserManager.getRegisterBean(ContextHolder.getContext()).userInfo.appId);
        extraParams.put("robotUid", String.valueOf(goddess.vsId));
        ao.extra = new Gson().toJson(extraParams);
        EditApi.reportEvent(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }
        });
    }

    /**
     * A VIP user first gets the link price: with enough gold (for example, 80 against a price of
     * 60) they join the room and send a link message; with less (50 against 60) the recharge page
     * opens. A non-VIP user has the profile id saved in UserCache and goes to the VIP page.
     */
    private void tryStartCall() {

        if (UserManager.getRegisterBean(mContext).userInfo.isVip()) {
            LinkPriceAo ao = new LinkPriceAo();
            ao.token = UserManager.getRegisterBean(mContext).token;
            ao.userId = userId;
            AgoraApi.getLinkPrice(ao, new RetrofitCallback<LinkPriceBean>() {
                @Override
                public void onSuccess(LinkPriceBean linkPriceBean) {
                    if (userInfoBean.gold >= linkPriceBean.price) {
                        ServiceLocator.getService(IArgoraService.class)
                                .joinRoom(PersonalActivity.this, goddess.vsId, "FromPerson");
                        String requestUserId = String.valueOf(userInfoBean.id);
                        String linkUserId = goddess.vsId;
                        ServiceLocator.getService(IRongIMService.class)
                                .sendLinkMessage(requestUserId, linkUserId, RongImConstants.LINK_MESSAGE_TYPE);
                    } else {
                        PayHelper.showRecharge(PersonalActivity.this, userId, 3);
                    }
                }
            });
        } else {
            UserCache.robotUserId = userId;
            MineNavigator.openVipPage(mContext, 3, userId, goddess.getNickName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the signed-in user's own page reacts. It reloads the user from the cache so that
        // refreshAfterEdit shows the edited values.
        if (isSelf) {
            if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
                userInfoBean = UserManager.getRegisterBean(this).userInfo;
                userId = userInfoBean.userId;
                nickname = userInfoBean.nickname;
                age = userInfoBean.getAge();
                headImgUrl = userInfoBean.headImg;
                sex = userInfoBean.sex;
                refreshAfterEdit();
            }
        }
    }

    /**
     * Runs on the main thread. It returns when ivHeader is null, that is when initViews finished
     * early before binding views. It updates the header texts and image only and leaves goddess
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userUpdateEvent(UserUpdateEvent updateEvent) {
        if (ivHeader == null) {
            return;
        }
        userInfoBean = UserManager.getRegisterBean(this).userInfo;
        userId = userInfoBean.userId;
        nickname = userInfoBean.nickname;
        age = userInfoBean.getAge();
        headImgUrl = userInfoBean.headImg;
        sex = userInfoBean.sex;
        ImageLoader.load(ivHeader, headImgUrl);
        tvName.setText(nickname);
        tvDescription.setText(userInfoBean.extendInfo);
        tvAge.setText(age);
        tvCenter.setText(nickname);
    }

    /**
     * Holds the cached user's sex, written by onActivityResult and userUpdateEvent.
     */
    int sex;

    /**
     * A null list leaves its section as it is, while an empty list hides it through the render
     * methods.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpAnchorInfoAo(EventPhotoEdit eventPhotoEdit) {
        if (eventPhotoEdit.albums != null) {
            renderAlbums(eventPhotoEdit.albums);
        }
        if (eventPhotoEdit.secrets != null) {
            renderSecrets(eventPhotoEdit.secrets);
        }
    }

    /**
     * The duration is in whole seconds, so 95,400 ms is reported as "95". The anchor id and name
     * are added only when vsId is non-empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("time", String.valueOf((System.currentTimeMillis() - createTime) / 1000));
        if (goddess != null && !TextUtils.isEmpty(goddess.vsId)) {
            params.put("anchor_id", goddess.vsId);
            params.put("anchorname", goddess.getNickName());
        }
        EventTracker.getInstance().onKVEvent(ContextHolder.getContext(), "MetU_home_anchor_screenview", params);
    }

    /**
     * Plain album thumbnails. The play icon is always hidden because album items are shown as
     * photos.
     */
    private class AlbumAdapter extends BaseQuickAdapter<SecretPicBean, BaseViewHolder> {
        public AlbumAdapter(int layoutResId, List<SecretPicBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SecretPicBean item) {
            CamdyImageView imageView = helper.getView(R.id.imageView);
            ImageLoader.loadPhoto(imageView, item.url);
            helper.getView(R.id.iv_play).setVisibility(View.GONE);
        }
    }

    /**
     * Locked items load a blurred image with the lock icon, and unlocked ones load normally. Both
     * branches set the lock's visibility because recycled holders keep the last state. The play
     * icon marks videos.
     */
    private class SecretAdapter extends BaseQuickAdapter<SecretPicBean, BaseViewHolder> {
        public SecretAdapter(int layoutResId, List<SecretPicBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SecretPicBean item) {
            CamdyImageView imageView = helper.getView(R.id.imageView);
            if (!item.isUnlock()) {
                helper.getView(R.id.iv_lock).setVisibility(View.VISIBLE);
                ImageLoader.loadBlurred(item.url, imageView, 5, 50);
            } else {
                ImageLoader.loadPhoto(imageView, item.url);
                helper.getView(R.id.iv_lock).setVisibility(View.GONE);
            }
            helper.getView(R.id.iv_play).setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. It runs
     * the like guide timeouts and the delayed match dialog.
     */
    private Handler handler = new Handler();

    /**
     * Shown at most once, because the pref flag is set as soon as it appears. The popup sits 2 dp
     * below tvVerified, shifted by -170 dp with END gravity in RTL layouts. Touches on the
     * coordinator are blocked for 5 s, then restored and the popup dismissed.
     */
    public void showGuideView() {
        if (PrefUtils.getBoolean(this, "PREF_ANCHOR_GUIDE_MICRO_VIEW", false)) {
            return;
        }
        if (tvVerified == null) {
            return;
        }
        PopupWindow guidePw = new PopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.haya_room_guide, null);
        guidePw.setContentView(contentView);
        guidePw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePw.setFocusable(false);
        guidePw.setOutsideTouchable(false);
        guidePw.setBackgroundDrawable(new BitmapDrawable());
        guidePw.setAnimationStyle(R.style.popupwindow_anim_style);
        // Checked just before showing, so the popup is never attached to a window that is going
        // away.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (LocaleUtils.isRtl(mContext)) {
            guidePw.showAsDropDown(tvVerified, Utils.dpToPixel(mContext, -170), Utils.dpToPixel(mContext, 2), Gravity.END);
        } else {
            guidePw.showAsDropDown(tvVerified, Utils.dpToPixel(mContext, 0), Utils.dpToPixel(mContext, 2), Gravity.START);
        }
        CustomCoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
        coordinatorLayout.setCanTouch(false);
        PrefUtils.putBoolean(mContext, "PREF_ANCHOR_GUIDE_MICRO_VIEW", true);
        tvVerified.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Touch is restored before the finishing check, so the layout is never left
                // locked.
                coordinatorLayout.setCanTouch(true);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (guidePw != null) {
                    guidePw.dismiss();
                }
            }
        }, 5000);
    }
}
