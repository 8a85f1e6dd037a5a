/*
 * Shows a two-column grid of secret photos and videos whose list arrives as the "secrets" intent
 * extra; locked items are drawn blurred. afterInject reads the title and "from" extras, wires the
 * back button, adds spacing that mirrors the left and right column, and binds PhotoAdapter. A tap
 * passes the whole list, the tapped position and the anchor extras from the same intent to
 * ActivityLauncher.startPhotoListActivity. It then logs an analytics event chosen by the title
 * and, for "Secrets", by whether the item is a video. onPause and onDestroy hide the shared
 * LoadingDialog.
 */
package com.telritix.metu.metu.vip;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.context.ContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.DensityUtils;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.common.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private RecyclerView recyclerView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    protected void afterInject() {
        String title = getIntent().getStringExtra("title");

        String from = getIntent().getStringExtra("from");

        // The list is used unchanged as the adapter data and is also passed on when an item is
        // clicked.
        ArrayList<DorvolioSecretPicBean> liveList = (ArrayList<DorvolioSecretPicBean>) getIntent().getSerializableExtra("secrets");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        backButton = (ImageView) findViewById(R.id.iv_back);

        TextView textView = (TextView) findViewById(R.id.tv_center);
        findViewById(R.id.tv_save).setVisibility(View.GONE);
        // Concatenating with an empty string turns the extra into text, so a missing title is
        // shown as the word "null" rather than failing.
        textView.setText(title + "");
        backButton.setOnClickListener(this);


        // A span count of 2 gives two columns; the item decoration below relies on even positions
        // being the left column.
        GridLayoutManager layoutManager=new GridLayoutManager(mContext,2);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);


            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Example: positions 0, 2 and 4 get 16dp on the left and 4dp on the right, while
                // 1, 3 and 5 get the mirror image, so the inner gap is 8dp.
                int position = parent.getChildAdapterPosition(view);
                // two columns: wide outer margin, narrow gap between them
                if (position % 2 == 0) {
                    outRect.right = DensityUtils.dp2px(mContext,4);
                    outRect.left = DensityUtils.dp2px(mContext,16);
                } else {
                    outRect.left = DensityUtils.dp2px(mContext,4);
                    outRect.right = DensityUtils.dp2px(mContext,16);
                }
               // Every cell gets the same 8dp top offset, including the first row.
               outRect.top = DensityUtils.dp2px(mContext,8);
            }
        });

        PhotoAdapter adapter = new PhotoAdapter(R.layout.metu_imageview, liveList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // The extras are read from the intent at click time, so each tap sees the values
                // the activity was started with.
                String anchorAppId = getIntent().getStringExtra("anchorAppId");
                String anchorUserId = getIntent().getStringExtra("anchorUserId");
                String user_category = getIntent().getStringExtra("user_category");
                String anchorname = getIntent().getStringExtra("anchorname");
                String title = getIntent().getStringExtra("title");


                ActivityLauncher.startPhotoListActivity(mActivity, null, liveList, position, title,  anchorAppId,  anchorUserId, user_category, anchorname,from, null);

                // Only the "Secrets" title reports "from" and splits the event by media type; any
                // other title logs the album photo event.
                if ("Secrets".equals(title)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("user_category", user_category);
                    map.put("anchorid", anchorUserId);
                    map.put("anchorname", anchorname);
                    map.put("from", from);
                    // The clicked item is looked up in the adapter's data at the position it
                    // reported.
                    if (adapter.getData().get(position).isVideo()) {
                        EventTracker.getInstance().onKVEvent(mContext, "MetU_home_anchor_secrets_video_click", map);

                    } else {
                        EventTracker.getInstance().onKVEvent(mContext, "MetU_home_anchor_secrets_photo_click", map);

                    }

                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("user_category", user_category);
                    map.put("anchorid", anchorUserId);
                    map.put("anchorname", anchorname);

                    EventTracker.getInstance().onKVEvent(mContext, "MetU_home_anchor_album_photo_click", map);

                }

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        // LoadingDialog is obtained through getInstance and hidden here and in onDestroy, so it
        // does not stay on screen after the activity leaves.
        LoadingDialog.getInstance(mContext).hide();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LoadingDialog.getInstance(mContext).hide();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        // Rapid repeat taps are ignored before the back button is handled.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.equals(backButton)) {
            finish();
        }
    }

    /**
     * Binds one square cell per DorvolioSecretPicBean. Locked items load blurred and unlocked
     * ones as resized thumbnails.
     */
    private class PhotoAdapter extends BaseQuickAdapter<DorvolioSecretPicBean, BaseViewHolder> {


        public PhotoAdapter(int layoutId, List<DorvolioSecretPicBean> data) {
            super(layoutId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DorvolioSecretPicBean item) {
            CamdyImageView camdyImageView= (CamdyImageView) helper.getView(R.id.imageView);

            ViewGroup.LayoutParams layoutParams = camdyImageView.getLayoutParams();
            // Example: on a 1080px-wide screen at 3x density, 40dp is 120px, so each cell is (1080
            // - 120) / 2 = 480px square. The 40dp matches the decoration's 16 + 4 + 4 + 16dp of
            // side offsets.
            layoutParams.height=layoutParams.width=(ScreenUtils.getScreenWidth(ContextHolder.getContext())-DensityUtils.dp2px(ContextHolder.getContext(),40))/2;
            camdyImageView.setLayoutParams(layoutParams);

            // Unlocked items load as resized images; locked ones load only as a blurred image from
            // the same URL.
            if (item.isUnlock()){
                ImageLoader.setOssWebpResizedUri(camdyImageView, item.url);
            }else {
                ImageLoader.loadBlurredImage(item.url, camdyImageView);

            }
            // The play icon is shown only for video items and hidden otherwise.
            helper.getView(R.id.iv_play).setVisibility(item.isVideo()?View.VISIBLE:View.GONE);
        }
    }
}
