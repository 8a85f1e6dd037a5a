/*
 * Shows the signed-in user's header (name, avatar, and either a gold count or a join-VIP entry)
 * above a vertical list of games read from a remote config JSON string. Tapping a game asks
 * non-VIP users to join VIP; for VIP users it adds app and user query parameters to the game URL
 * and opens it in GameWebPage2. setUI runs on creation and again in every onResume, so the header
 * picks up changes made on other screens.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.util.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.widget.RadiusImageView;
import com.belrivex.dorvolio.common.widget.ResizableImageView;
import com.belrivex.dorvolio.common.widget.SpacingItemDecoration;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.GameWebPage2;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.GameJoinVipDialog;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.home.data.GameBean;

import java.util.ArrayList;
import java.util.List;

public class GameListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView_games;
    private TextView tv_nickname;
    private RadiusImageView iv_avatar;
    private TextView tv_beans_num;
    private LinearLayout ll_beans_num;
    private LinearLayout ll_join_vip;

    /**
     * Binds each row's icon from picUrl; the click handler reads VIP state at tap time, not bind
     * time.
     */
    BaseQuickAdapter<GameBean, BaseViewHolder> adapter = new BaseQuickAdapter<GameBean, BaseViewHolder>(R.layout.item_game_list) {
        @Override
        protected void convert(BaseViewHolder holder, GameBean data) {
            ResizableImageView gameIcon = holder.getView(R.id.iv_game_pic);
            ImageLoader.loadImage(gameIcon, data.picUrl);
            gameIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Non-VIP users get the join dialog and the game is never opened.
                    if(!UserStore.isVip()){
                        new GameJoinVipDialog(getActivity()).show();
                        return;
                    }

                    // A game without a URL ignores taps.
                    if (!TextUtils.isEmpty(data.gameUrl)){
                        String link = "";
                        // The first parameter uses '?' unless the URL already has a query:
                        // "game.html" becomes "game.html?appId=…", while "game.html?x=1" becomes
                        // "game.html?x=1&appId=…".
                        if (data.gameUrl.contains("?")){
                            link = "&";
                        }else{
                            link = "?";
                        }
                        StringBuilder sb = new StringBuilder(data.gameUrl);
                        sb.append(link + "appId=").append(AppConfig.getAppId());
                        sb.append("&userId=").append(UserStore.getUserId());
                        // roomId, version and lang are fixed values, not taken from the user or
                        // the app.
                        sb.append("&roomId=").append("0");
                        sb.append("&token=").append(UserStore.getRegister(AppContextHolder.getContext()).token);
                        sb.append("&version=").append(10010);
                        sb.append("&lang=").append("en");

                        // Logs the base URL only, without the appended token.
                        Log.e("gameTest" , "        url = "+data.gameUrl);

                        Intent intent = new Intent(getActivity(), GameWebPage2.class);
                        intent.putExtra("webview_title", "");
                        intent.putExtra("webview_url", sb.toString());
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gamelist;
    }

    @Override
    protected void afterInject(View view) {
        super.afterInject(view);
        int statusBarHeight = com.belrivex.dorvolio.common.util.ScreenUtils.getStatusBarHeight(GameListFragment.this.getActivity());
        View statusBarView = view.findViewById(R.id.statusBarHeight);
        statusBarView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));

        tv_nickname = view.findViewById(R.id.tv_nickname);
        tv_beans_num = view.findViewById(R.id.tv_beans_num);
        iv_avatar = view.findViewById(R.id.iv_avatar);
        ll_beans_num = view.findViewById(R.id.ll_beans_num);
        ll_join_vip = view.findViewById(R.id.ll_join_vip);
        recyclerView_games = view.findViewById(R.id.recyclerView_games);

        ll_beans_num.setOnClickListener(this);
        ll_join_vip.setOnClickListener(this);

        setUI();

        // 12dp converted to pixels is used as the decoration's single non-zero spacing value
        // between game rows.
        int unit = com.belrivex.dorvolio.common.util.ScreenUtils.dpToPx(AppContextHolder.getContext(), 12);
        recyclerView_games.addItemDecoration(new SpacingItemDecoration(0, 0, 0, unit));

        recyclerView_games.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView_games.setAdapter(adapter);

        // An empty or missing config value leaves data as an empty list, so the adapter shows no
        // rows.
        String gameListString = AppConfigs.getConfigValue("url_game_list");

        List<GameBean> data = new ArrayList<>();
        if (!TextUtils.isEmpty(gameListString)){
            // TypeToken carries the generic list type so Gson builds GameBean objects rather than
            // plain maps.
            data = new Gson().fromJson(gameListString, new TypeToken<ArrayList<GameBean>>(){}.getType());
        }

        adapter.setNewData(data);
    }

    private void setUI() {
        UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        // With no user info the header keeps whatever it already shows.
        if(userInfoBean==null) return;

        tv_nickname.setText(userInfoBean.nickname);
        ImageLoader.loadImage(iv_avatar, userInfoBean.headImg);
        // INVISIBLE, not GONE, keeps both entries' space in the layout so the header does not
        // shift when VIP state changes.
        if (userInfoBean.isVip()){
            ll_beans_num.setVisibility(View.VISIBLE);
            ll_join_vip.setVisibility(View.INVISIBLE);
            tv_beans_num.setText(userInfoBean.gold +"");
        }else{
            ll_beans_num.setVisibility(View.INVISIBLE);
            ll_join_vip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the header on return, for example after a purchase changes gold or VIP state.
        setUI();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before either action runs.
        if(ClickUtils.isFastClick()) return;
        if(v.equals(ll_beans_num)){
            ActivityLauncher.startPurchaseActivity(getActivity(), "11",0);
        }else if(v.equals(ll_join_vip)){
            new GameJoinVipDialog(getActivity()).show();
        }
    }
}
