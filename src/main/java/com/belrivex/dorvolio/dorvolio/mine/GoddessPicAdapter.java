/*
 * Fills a grid of picture items and opens the full-screen video pager when a picture is tapped. A
 * tap only works after setGoddessDetail has supplied the owner's profile. The pager then gets the
 * whole current list and that profile as JSON, plus the tapped item's id so it can start at that
 * item. getItems exposes the same list the adapter draws from.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.widget.BaseRecyclerAdapter;
import com.belrivex.dorvolio.common.widget.BaseViewHolder;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.home.VideoViewPagerActivity;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;

import java.util.ArrayList;
import java.util.List;

public class GoddessPicAdapter extends BaseRecyclerAdapter<DorvolioSecretPicBean> {
    private boolean isSelfPage = false;
    private String userId;
    /**
     * Null until setGoddessDetail is called; while null, taps on pictures do nothing.
     */
    private DorvolioGoddessDetail goddessDetail;

    public GoddessPicAdapter(Context context, List<DorvolioSecretPicBean> list, boolean isSelfPage, String userId) {
        super(context, R.layout.item_anchor_nomal, list);
        this.isSelfPage = isSelfPage;
        this.userId = userId;

    }

    public void setGoddessDetail(DorvolioGoddessDetail detail) {
        this.goddessDetail = detail;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, int position, final DorvolioSecretPicBean dorvolioSecretPicBean) {
        baseViewHolder.setImageUrl(R.id.iv_head, dorvolioSecretPicBean.url);
        // The add icon from the shared item layout is always hidden here.
        baseViewHolder.getView(R.id.iv_add).setVisibility(View.GONE);
        String state = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.hadClickVideoState2Key, "");
        List<String> hadReadIds = new ArrayList<>();
        if (!TextUtils.isEmpty(state)) {
            hadReadIds = new Gson().fromJson(state, new TypeToken<ArrayList<String>>(){}.getType());
        }

        baseViewHolder.getView(R.id.iv_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goddessDetail != null) {
                    // Marks the pending request with this string before the pager is launched.
                    UserSessionState.pendingRequestId = "StatusNomalAdapter";
                    // The intent is built on, and launched from, the activity AppActivityManager
                    // reports as current, not the adapter's context.
                    Intent intent = new Intent(AppActivityManager.getInstance().getCurrentActivity(), VideoViewPagerActivity.class);
                    // dataList is serialised at tap time, so items added after binding are
                    // included in what the pager receives.
                    intent.putExtra("datalist", new Gson().toJson(dataList));
                    intent.putExtra("userinfo", new Gson().toJson(goddessDetail));
                    intent.putExtra("id", dorvolioSecretPicBean.id);
                    AppActivityManager.getInstance().getCurrentActivity().startActivity(intent);
                }
            }
        });
    }

    public List<DorvolioSecretPicBean> getItems() {
        return dataList;
    }
}
