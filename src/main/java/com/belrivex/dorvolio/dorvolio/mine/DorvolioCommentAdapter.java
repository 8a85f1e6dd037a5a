/*
 * Binds one comment row: avatar, name, text, a recommended or not-recommended badge and an
 * optional timestamp. Every badge detail comes from the same test, recommend == 1; any other value
 * gets the not-recommended string, the dislike icon and grey text.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.context.AppContextHolder;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioCommentBean;

import java.util.List;

public class DorvolioCommentAdapter extends BaseQuickAdapter<DorvolioCommentBean, BaseViewHolder> {
    public DorvolioCommentAdapter(int mLayoutResId, List<DorvolioCommentBean> mData) {
        super(mLayoutResId, mData);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, DorvolioCommentBean item) {
        ImageView imageView = viewHolder.getView(R.id.iv_head_pic);
        ImageLoader.loadAvatarBoy(imageView, item.headImg);

        TextView tvName = viewHolder.getView(R.id.tv_comment_name);
        TextView tvDesc = viewHolder.getView(R.id.tv_comment_desc);
        TextView tvComment = viewHolder.getView(R.id.tv_comment_recommended);
        TextView tvTime = viewHolder.getView(R.id.tv_comment_data);
        // String.valueOf turns a null nickname or content into the text "null" instead of failing.
        tvName.setText(String.valueOf(item.nickname));
        tvDesc.setText(String.valueOf(item.content));
        tvComment.setText(AppContextHolder.getContext().getResources().getString(item.recommend == 1 ? R.string.str_reccommended : R.string.str_not_reccommended));
        Drawable drawable = mContext.getDrawable(item.recommend == 1 ? R.drawable.icon_comment_recommend_smile : R.drawable.icon_comment_recommend_dislike);
        int drawableWidth = 32;
        int drawableHeight = 32;
        // setCompoundDrawables draws the drawable with the bounds it already has, so the 32 by 32
        // pixel box must be set first or the icon would not show.
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        tvComment.setCompoundDrawables(drawable, null, null, null);
        tvComment.setTextColor(mContext.getResources().getColor(item.recommend == 1 ? R.color.color_F23984 : R.color.color_999999));
        // The literal string "null" is treated like an empty timestamp, so rows holding that value
        // hide the time view; the text is still set either way.
        if (TextUtils.isEmpty(item.timestamp) || "null".equals(item.timestamp)) {
            tvTime.setVisibility(View.GONE);
        } else {
            tvTime.setVisibility(View.VISIBLE);
        }
        tvTime.setText(String.valueOf(item.timestamp));
    }
}
