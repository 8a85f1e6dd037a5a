/*
 * Builds the home screen's three-tab pager (popular, star and CP lists), together with a language
 * filter row, a random-match button with a free-card counter, and a rank web page link.
 * onCreateView creates the fragments once, wires the pager, tabs and language list, and then
 * applies the starting tab through onPageChange. onPageChange is the single place that sets the
 * visibility of the random button, the language row and the background image for each page. The
 * chosen language is stored in preferences, and the visible list fragment is told to refresh.
 * EventBus events, registered in onCreateView and unregistered in onDestroy, switch tabs, update
 * the card count, toggle the guide overlays and refresh the lists after a VIP change.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.context.AppContextHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.widget.SpacingItemDecoration;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.RandomPopularDialog;
import com.belrivex.dorvolio.dorvolio.dialog.RuleDialog;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.home.data.LanguageBean;
import com.belrivex.dorvolio.dorvolio.mine.helper.H5Urls;
import com.belrivex.dorvolio.dorvolio.widget.RtlViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViewPageFragment extends BaseFragment {

    public TabLayout tabLayout;
    private RtlViewPager mViewPager;
    private boolean resume;

    /**
     * Filled only when empty, so the same fragment instances survive view recreation. Their order
     * fixes the tab indexes that updateTabTextView and onPageChange depend on: 0 is popular, 1 is
     * star and 2 is CP.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Holds three empty titles, because each tab shows an image custom view instead of text.
     */
    private List<String> titleStr = new ArrayList<String>();
    private RecyclerView rl_language;
    View rootView;
    public ImageView iv_bg;
    public TextView tv_freecard_num;
    /**
     * Kept so the language click handler and the getVip event can call refreshData on the live
     * list fragments.
     */
    AnchorPopularListFragment anchorPopularListFragment;
    AnchorStarFragment anchorTopGirlsListFragment;
    private String language;
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Read when the view is built. The ViewPage0 event and setCurrent2 set it when the pager does
     * not exist yet, so the choice is applied once onCreateView runs.
     */
    int pos = 0;// tab selected when the view is created
    /**
     * Sent as the "from" value in the tracking events.
     */
    String from = ViewPageFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_square, container, false);

        // onCreateView can run more than once for the same instance, while registration lasts
        // until onDestroy. EventBus throws if a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Sizes a spacer view to the status bar height so the content starts below it.
        int height = ScreenUtils.getStatusBarHeight(getActivity());
        view.findViewById(R.id.statusBarHeight).setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height));

        if (mFragments.isEmpty()) {
            titleStr.add("");
            titleStr.add("");
            titleStr.add("");
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPopular", false);
            anchorPopularListFragment = new AnchorPopularListFragment();
            anchorTopGirlsListFragment = new AnchorStarFragment();
            CPListFragment cpListFragment = new CPListFragment();
            // Only the CP fragment receives arguments, with isPopular set to false.
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("isPopular", false);
            cpListFragment.setArguments(bundle2);
            mFragments.add(anchorPopularListFragment);
            mFragments.add(anchorTopGirlsListFragment);
            mFragments.add(cpListFragment);
        }


        rootView = view;
        tabLayout = (TabLayout) view.findViewById(R.id.home_tl_topic);
        mViewPager = (RtlViewPager) view.findViewById(R.id.view_pager);
        rl_language = view.findViewById(R.id.recyclerView_language);
        // Uses the child fragment manager so the pages belong to this fragment.
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), mFragments, titleStr);

        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page attached. Switching tabs therefore does
        // not recreate them, and refreshData reaches live fragments.
        mViewPager.setOffscreenPageLimit(3);

        setViewPageListener();
        setLanguageUi();
        view.findViewById(R.id.iv_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the rank page URL by appending userId, uid, token and appId as query
                // parameters. The stored register and its userInfo must be non-null here.
                RegisterBean register = UserStore.getRegister(AppContextHolder.getContext());
                String url = H5Urls.getAnchorRankUrl() + "userId=" + register.userInfo.userId +
                        "&uid=" + register.userInfo.id + "&token=" + register.token
                        + "&appId=" + register.userInfo.appId;
                ActivityLauncher.startNormalWebview(getActivity(), url, "NO_TITLE");

            }
        });
        iv_bg = view.findViewById(R.id.iv_bg);
        tv_freecard_num = view.findViewById(R.id.tv_freecard_num);
        // Must run after tv_freecard_num is assigned, because it sets that view's text.
        showRadomUI(view);
        // Runs after the adapter is set so the tabs already exist to receive custom views.
        tabLayoutTextChange(getActivity(), tabLayout);
        mViewPager.setCurrentItem(pos);
        // ViewPager does not fire onPageSelected when the requested item is already current, for
        // example pos 0 on first creation. Calling onPageChange directly ensures the page-specific
        // visibility is applied.
        onPageChange(pos);
        // An empty listener makes the guide overlay clickable, so it absorbs taps meant for the
        // views beneath it.
        rootView.findViewById(R.id.view_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rootView.findViewById(R.id.view_black_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show("Choose a girl you like");
            }
        });

        return view;
    }

    /**
     * Draws each language chip: a blue background with white text when selected, and a light
     * background with grey text otherwise.
     */
    BaseQuickAdapter<LanguageBean, BaseViewHolder> languageAdapter = new BaseQuickAdapter<LanguageBean, BaseViewHolder>(R.layout.item_language) {
        @Override
        protected void convert(BaseViewHolder holder, LanguageBean item) {
            TextView textView = holder.getView(R.id.tv_language);
            if (item.isSelected()) {
                textView.setBackground(getResources().getDrawable(R.drawable.shape_18r_4d5bfd));
                textView.setTextColor(getResources().getColor(R.color.white));

            } else {
                textView.setBackground(getResources().getDrawable(R.drawable.shape_10r_f4f6fa));
                textView.setTextColor(getResources().getColor(R.color.color_ADB2C6));

            }

            textView.setText(item.getId());

        }
    };


    /**
     * Loads the language list from the remote "language" config as JSON, or falls back to six
     * built-in entries when the config is empty. It then marks the saved choice as selected and
     * installs a click handler that stores and applies new choices.
     */
    private void setLanguageUi() {
        int right = ScreenUtils.dp2px(AppContextHolder.getContext(), 10);
        // Adds 10 dp of spacing to the right of each chip in the horizontal row.
        rl_language.addItemDecoration(new SpacingItemDecoration(0, right, 0, 0));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rl_language.setLayoutManager(layoutManager);
        rl_language.setAdapter(languageAdapter);

        ArrayList<LanguageBean> languageBeans = new ArrayList<>();
        String config = AppConfigs.getConfigValue("language");
        if (!TextUtils.isEmpty(config)) {
            Gson gson = new Gson();
            languageBeans = (gson.fromJson(config, new TypeToken<ArrayList<LanguageBean>>() {
            }.getType()));
        } else {
            languageBeans.add(new LanguageBean("English", "English", "EN"));
            languageBeans.add(new LanguageBean("Hindi(हिंदी)", "Hindi", "HI"));
            languageBeans.add(new LanguageBean("Arabic(بالعربية)", "Arabic", "AR"));
            languageBeans.add(new LanguageBean("Tamil(தமிழ்)", "Tamil", "TA"));
            languageBeans.add(new LanguageBean("Malayalam(മലയാളം)", "Malayalam", "MA"));
            languageBeans.add(new LanguageBean("Telugu(తెలుగు)", "Telugu", "TE"));

        }
        // Replaces the first entry with "ALL" whatever the config supplied, so index 0 always
        // means no filter. The default list becomes ALL, Hindi, Arabic, Tamil, Malayalam, Telugu.
        languageBeans.set(0, new LanguageBean("ALL", "ALL", "ALL"));

        // The saved acronym defaults to "ALL", so the first chip is highlighted on a first run. If
        // the saved acronym matches no entry, nothing is highlighted.
        language = PrefUtils.getString(getActivity(), PreferenceKeys.listLanguageAcronymKey, "ALL");
        for (LanguageBean bean : languageBeans) {
            if (bean.getAcronym().equals(language)) {
                bean.setSelected(true);
            }
        }
        languageAdapter.setNewData(languageBeans);

        // On a tap, selection is decided by comparing acronyms, so every entry sharing the tapped
        // acronym becomes selected. The id and acronym are saved under two separate keys. Only the
        // current page's list is refreshed, and only on tab 0 or 1. On the last tab the language
        // row is hidden by onPageChange.
        languageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<LanguageBean> list = languageAdapter.getData();
                for (LanguageBean lBean : list) {
                    if (lBean.getAcronym().equals(list.get(position).getAcronym())) {
                        lBean.setSelected(true);
                    } else {
                        lBean.setSelected(false);
                    }
                }
                String language = list.get(position).getId();
                String acronym = list.get(position).getAcronym();
                PrefUtils.putString(mContext, PreferenceKeys.listLanguageKey, language);
                PrefUtils.putString(mContext, PreferenceKeys.listLanguageAcronymKey, acronym);
                if (anchorPopularListFragment != null && anchorTopGirlsListFragment != null) {
                    if (mViewPager.getCurrentItem() == 0) {
                        anchorPopularListFragment.refreshData();
                    } else if (mViewPager.getCurrentItem() == 1) {
                        anchorTopGirlsListFragment.refreshData();
                    }
                }
                // Several items' selection flags can change at once, so the whole list is redrawn.
                languageAdapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Shows the random button and card counter only to non-VIP users, and gates the random match
     * on cards and gold.
     */
    private void showRadomUI(final View view) {
        if (!UserStore.isVip()) {
            view.findViewById(R.id.radomParent).setVisibility(View.VISIBLE);
            view.findViewById(R.id.constraintLayout_cardnum).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.radomParent).setVisibility(View.GONE);
            view.findViewById(R.id.constraintLayout_cardnum).setVisibility(View.GONE);
        }

        view.findViewById(R.id.radomParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-VIP with zero free cards opens the VIP dialog. VIP with zero cards and not
                // enough gold opens the diamond dialog. Both record a failure event and stop. For
                // example, a VIP with 0 cards, 50 gold and a price of 60 sees the diamond dialog,
                // while with 60 gold they proceed. Any user with at least one card goes straight
                // to goMatch.
                if (!UserStore.isVip() && UserSessionState.matchCardNum == 0) {
                    ServiceLocator.getService(DorvolioService.class).getVipDialog(getActivity(), 0, null).show();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", from);
                    map.put("matchCardNum", String.valueOf(UserSessionState.matchCardNum));
                    map.put("UserGold", String.valueOf(UserStore.getGold()));
                    EventTracker.getInstance().onEvent("Dorvolio_click_random_new_fail", map);
                    return;
                }
                if (UserStore.isVip() && UserSessionState.matchCardNum == 0 && (UserStore.getGold() < UserSessionState.matchPrice)) {
                    ServiceLocator.getService(DorvolioService.class).getDiamondDialog(getActivity(), null).show();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", from);
                    map.put("matchCardNum", String.valueOf(UserSessionState.matchCardNum));
                    map.put("UserGold", String.valueOf(UserStore.getGold()));
                    EventTracker.getInstance().onEvent("Dorvolio_click_random_new_fail", map);
                    return;
                }
                goMatch();
            }
        });
        view.findViewById(R.id.constraintLayout_cardnum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RuleDialog dialog = new RuleDialog(getActivity());
                dialog.show();
            }
        });
        // Shows the free match card count, for example "Free ×3" for three cards.
        tv_freecard_num.setText("Free ×" + UserSessionState.matchCardNum);
    }

    /**
     * Records two click events, then either shows RandomPopularDialog or opens the live activity
     * for a random match.
     */
    private void goMatch() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        EventTracker.getInstance().onEvent("Dorvolio_click_random_new", map);
        // Reads the stored register before any check, so it must be non-null even when the dialog
        // path is taken.
        UserInfoBean userBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        EventTracker.getInstance().onEvent("Dorvolio_home_random_click", null);

        // Only VIP users with three or more pending requests are stopped with the dialog. Non-VIP
        // users always continue to the match.
        if (UserSessionState.pendingRequestCount >= 3 && UserStore.isVip()) {
            RandomPopularDialog randomPopularDialog = new RandomPopularDialog(getActivity());
            randomPopularDialog.show();
            return;
        }
        // Records this screen as the current label before the live activity starts.
        UserSessionState.currentLabel = ViewPageFragment.class.getSimpleName();
        ServiceLocator.getService(IArgoraService.class).goLiveActivity(getActivity(), userBean.id + "", "FromRandomMatch");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_square;
    }

    /**
     * Gives every tab the image custom view and paints its selected or unselected image based on
     * pos. It then keeps the images in sync through a selection listener.
     */
    private void tabLayoutTextChange(final Activity context, final TabLayout tabLayout) {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {

            if (tabLayout.getTabAt(i).getCustomView() == null) {
                tabLayout.getTabAt(i).setCustomView(R.layout.home_custom_tab_layout_text);
            }
            ImageView textView = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.iv_select);
            if (i == pos) {
                updateTabTextView(tabLayout.getTabAt(i), context, textView, true);
            } else {
                updateTabTextView(tabLayout.getTabAt(i), context, textView, false);

            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.home_custom_tab_layout_text);
                }
                ImageView textView = tab.getCustomView().findViewById(R.id.iv_select);
                updateTabTextView(tab, context, textView, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.home_custom_tab_layout_text);
                }
                ImageView textView = tab.getCustomView().findViewById(R.id.iv_select);
                updateTabTextView(tab, context, textView, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        final TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab.getCustomView() == null) {
            tab.setCustomView(R.layout.home_custom_tab_layout_text);
        }
        updateTabTextView(tab, context, tab.getCustomView().findViewById(R.id.iv_select), true);
    }

    /**
     * Maps tab positions 0, 1 and 2 to their selected and unselected image pairs. Any other
     * position is left unchanged.
     */
    private static void updateTabTextView(TabLayout.Tab tab, final Activity context, ImageView textView, boolean isSelect) {
        if (tab.getPosition() == 0) {
            if (isSelect) {
                textView.setImageResource(R.drawable.iv_popular_selected);
            } else {
                textView.setImageResource(R.drawable.iv_popular_not_select);
            }
        } else if (tab.getPosition() == 1) {

            if (isSelect) {
                textView.setImageResource(R.drawable.iv_star_selected);
            } else {
                textView.setImageResource(R.drawable.iv_star_not_select);
            }
        } else if (tab.getPosition() == 2) {

            if (isSelect) {
                textView.setImageResource(R.drawable.iv_cp_selected);
            } else {
                textView.setImageResource(R.drawable.iv_cp_not_select);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        resume = true;
        // Hides the random controls when the user has become VIP while away from the screen.
        if (UserStore.isVip()) {
            rootView.findViewById(R.id.radomParent).setVisibility(View.GONE);
            rootView.findViewById(R.id.constraintLayout_cardnum).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resume = false;
    }


    /**
     * Receives app events on the main thread and acts on the KEY value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusBaseData eventBusBaseData) {
        // The first three branches call equals on KEY, so KEY must be non-null to reach the later
        // branches.
        if (eventBusBaseData.KEY.equals(EventBusBaseData.goPopularFragment)) {
            mViewPager.setCurrentItem(0);
            onPageChange(0);
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.getMatchCard)) {
            tv_freecard_num.setText("Free ×" + UserSessionState.matchCardNum);
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.ViewPage0)) {
            try {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                    onPageChange(0);
                } else {
                    // When the pager is not built yet, remembers tab 0 so onCreateView selects it.
                    pos = 0;
                }
            } catch (Exception e) {

            }


        } else if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.guideviewback_show)) {
            // Any state other than "VISIBLE", including a missing one, takes the hide branch.
            String s = (String) eventBusBaseData.map.get("state");
            if (TextUtils.equals(s, "VISIBLE")) {
                rootView.findViewById(R.id.view_black).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view_black_top).setVisibility(View.VISIBLE);
                // While the guide overlays are shown, the random controls are hidden.
                rootView.findViewById(R.id.radomParent).setVisibility(View.GONE);
                rootView.findViewById(R.id.constraintLayout_cardnum).setVisibility(View.GONE);


            } else {
                if (mViewPager != null) {
                    // Re-enables swiping on the pager when the guide is dismissed.
                    mViewPager.setCanSwipe(true);
                }
                rootView.findViewById(R.id.iv_bottom_guide).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_black).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_black_top).setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.iv_bottom_guide)) {
            String s = (String) eventBusBaseData.map.get("state");
            if (TextUtils.equals(s, "VISIBLE")) {
                rootView.findViewById(R.id.iv_bottom_guide).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.iv_bottom_guide).setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.getVip)) {
            // Refreshes both anchor lists after a VIP change. The CP page is not refreshed here.
            if (anchorPopularListFragment != null && anchorTopGirlsListFragment != null) {
                anchorPopularListFragment.refreshData();
                anchorTopGirlsListFragment.refreshData();
            }

        }

    }

    private void setViewPageListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page swipe or tab tap goes through onPageChange so the controls match the
                // new page.
                onPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets visibility per page. Position 1 always hides the random controls, and other positions
     * show them only for non-VIP users. The background image is hidden on page 0, shows the star
     * image on page 1 and the CP image on any later page.
     */
    private void onPageChange(int position) {
        if (position== 1) {
            rootView.findViewById(R.id.radomParent).setVisibility(View.GONE);
            rootView.findViewById(R.id.constraintLayout_cardnum).setVisibility(View.GONE);
        } else {
            if (!UserStore.isVip()) {
                rootView.findViewById(R.id.radomParent).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.constraintLayout_cardnum).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.radomParent).setVisibility(View.GONE);
                rootView.findViewById(R.id.constraintLayout_cardnum).setVisibility(View.GONE);
            }
        }

        // With three tabs the last index is 2, so the language row is hidden only on the CP page.
        if (position == tabLayout.getTabCount() - 1) {
            rootView.findViewById(R.id.recyclerView_language).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.recyclerView_language).setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            iv_bg.setVisibility(View.GONE);
        } else {
            iv_bg.setVisibility(View.VISIBLE);
            if (position == 1) {
                iv_bg.setImageResource(R.drawable.iv_home_fragment_star_bg);
            } else {
                iv_bg.setImageResource(R.drawable.iv_home_fragment_cp_bg);
            }
        }

    }

    /**
     * Switches to the CP tab, or stores pos 2 so the tab is applied when the view is created.
     */
    public void setCurrent2() {
        try {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(2);
                onPageChange(2);
            } else {
                pos = 2;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
