/*
 * Binds picture items into a grid of square cells. An item whose url equals the defaultUrl marker
 * is drawn as an add tile. Any other item shows its image through ImageLoader, plus a close button
 * whose clicks reach the adapter's child-click listener, a play badge for video items and a lock
 * badge when the adapter was built locked.
 */
package com.belrivex.dorvolio.dorvolio.mine.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dynamicload.framework.context.AppContextHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.quvideo.vivashow.library.commonutils.DimenUtils;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;

import java.util.List;

public class SecretPicAdapter extends BaseQuickAdapter<DorvolioSecretPicBean, BaseViewHolder> {

    /**
     * This is the url of the placeholder tile. Items are compared to it with equals on item.url,
     * so every item needs a non-null url.
     */
    public static String defaultUrl = "image_test";

    /**
     * Same list reference that is handed to the base adapter.
     */
    public List<DorvolioSecretPicBean> mList;
    public Context mContext;
    /**
     * Stays false when the one-argument constructor is used.
     */
    private boolean locked;
    public SecretPicAdapter(List<DorvolioSecretPicBean> list) {
        super(R.layout.item_anchor_image, list);
        this.mList = list;
    }

    public SecretPicAdapter(List<DorvolioSecretPicBean> list, boolean locked) {
        super(R.layout.item_anchor_image, list);
        this.mList = list;
        this.locked = locked;
    }

    @Override
    protected void convert(BaseViewHolder helper, DorvolioSecretPicBean item) {
        View constraintLayout = helper.getView(R.id.constraintLayout);
        ViewGroup.LayoutParams params = constraintLayout.getLayoutParams();
        // The screen is split into three equal columns: screen width minus 48dp, divided by 3 with
        // integer division. For example, a 1080px screen at density 3 gives (1080 - 144) / 3 =
        // 312px per side.
        int width = (ScreenUtils.getScreenWidth(AppContextHolder.getContext()) - DimenUtils.dp2px(AppContextHolder.getContext(), 48.0f)) / 3;
        params.width = width;
        // Height is set equal to width so that every cell is square.
        params.height = width;
        constraintLayout.setLayoutParams(params);

        CamdyImageView roundImageView = (CamdyImageView) helper.getView(R.id.iv_avatar);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_bg);
        // The close listener is registered on every bind, even for the placeholder, where the
        // button is hidden and so never receives clicks.
        helper.addOnClickListener(R.id.iv_close);
        if (item.url.equals(defaultUrl)) {
            helper.getView(R.id.iv_add).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_close).setVisibility(View.GONE);
            roundImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // Each branch sets every badge explicitly because view holders are recycled. A view
            // left visible by an earlier item would otherwise carry over.
            helper.getView(R.id.iv_lock).setVisibility(View.GONE);
        } else {
            roundImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            helper.getView(R.id.iv_add).setVisibility(View.GONE);
            helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
            // The lock badge is hidden first and shown only when the adapter is locked, again so
            // that a recycled holder starts from a known state.
            helper.getView(R.id.iv_lock).setVisibility(View.GONE);
            if (locked) {
                helper.getView(R.id.iv_lock).setVisibility(View.VISIBLE);
            }

            helper.getView(R.id.iv_play).setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            // The image loads only after all visibility states for the cell are set.
            ImageLoader.setOssWebpResizedUri(roundImageView,item.url);
        }
    }
}
