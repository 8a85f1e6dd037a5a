/*
 * Binds a row of host avatars and opens the full-screen video viewer on a tap. Each cell swaps its
 * background image for hosts whose ids appear in a JSON list kept in preferences. A tap passes the
 * tapped item and the adapter's list to VideoViewPagerActivity as JSON, and records this adapter
 * as the source in UserSessionState.pendingRequestId.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dynamicload.framework.util.AppContextHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.widget.BaseRecyclerAdapter;
import com.belrivex.dorvolio.common.widget.BaseViewHolder;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.data.QueryStatusListBean;

import java.util.ArrayList;
import java.util.List;

public class AnchorTopAdapter extends BaseRecyclerAdapter<QueryStatusListBean> {

    public AnchorTopAdapter(Context context, List<QueryStatusListBean> dataList) {
        super(context, R.layout.item_anchor_top, dataList);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, final QueryStatusListBean item) {
        holder.setImageUrl(R.id.iv_head, item.headImg);
        // The preference holds a JSON array of user id strings. An empty value skips the parse and
        // keeps the default background, and a matching userId swaps in the other drawable. The
        // default is set again on every bind, so recycled cells do not keep a previous host's
        // mark.
        String urls = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.hadClickVideoStateKey, "");
        SimpleDraweeView iv_bg = (SimpleDraweeView) holder.getView(R.id.iv_bg);
        ImageLoader.setResourceImageAutoPlay(R.drawable.iv_head_bg_ku, iv_bg);
        if (!TextUtils.isEmpty(urls)) {
            List<String> anchorId = new Gson().fromJson(urls, new TypeToken<ArrayList<String>>() {
            }.getType());
            if (anchorId != null && anchorId.contains(item.userId)) {
                iv_bg.setImageResource(R.drawable.iv_quanbai);
            }
        }
        holder.getView(R.id.iv_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppActivityManager.getInstance().getCurrentActivity(), VideoViewPagerActivity.class);
                intent.putExtra("nowItem", new Gson().toJson(item));
                List<QueryStatusListBean> tmp = new ArrayList<>();
                // Copies dataList but drops index 0 when that entry is the signed-in user, so the
                // viewer does not page onto the user themselves. The same id at any later index is
                // kept.
                for (int i = 0; i < dataList.size(); i++) {
                    if (i == 0 && dataList.get(i).userId.equals(UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId)) {
                        continue;
                    }
                    tmp.add(dataList.get(i));
                }
                intent.putExtra("list", new Gson().toJson(tmp));
                AppActivityManager.getInstance().getCurrentActivity().startActivity(intent);
                UserSessionState.pendingRequestId = "AnchorTopAdapter";
            }
        });
    }

}
