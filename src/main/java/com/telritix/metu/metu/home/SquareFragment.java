/*
 * Hosts two RoomListFragment tabs, popular and joined, in a ViewPager below a title bar; tapping a
 * label switches the page, and a page change restyles both labels. It also shows a one-time
 * create-room popup, but only after the room list's highlight guide has been marked done,
 * triggered through onWindowFocusChanged.
 */
package com.telritix.metu.metu.home;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dynamicload.framework.context.ContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.SharedPrefUtils;
import com.quvideo.xiaoying.common.Utils;
import com.telritix.metu.common.util.DisplayUtils;
import com.telritix.metu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SquareFragment extends Fragment implements View.OnClickListener {
    private TextView mTvPopular, mTvJoined;
    private View mLinePopular, mLineJoined;
    private ImageView mIvCreateRoom;
    private ViewPager mViewPager;
    /**
     * Index 0 is popular and index 1 is joined; the order must match the tab titles, the
     * onPageSelected indices and the label taps in onClick.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_square, container, false);
        mTvPopular = rootView.findViewById(R.id.tv_popular);
        mTvJoined = rootView.findViewById(R.id.tv_joined);
        mLinePopular = rootView.findViewById(R.id.line_popular);
        mLineJoined = rootView.findViewById(R.id.line_joined);
        mIvCreateRoom = rootView.findViewById(R.id.iv_create_room);
        mTvPopular.setOnClickListener(this);
        mTvJoined.setOnClickListener(this);
        mIvCreateRoom.setOnClickListener(this);

        // Each instance reads "isPopular" in afterInject, so the argument is set before the
        // fragment is handed to the pager.
        RoomListFragment roomListFragment1 = new RoomListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("isPopular", true);
        roomListFragment1.setArguments(bundle1);

        RoomListFragment roomListFragment2 = new RoomListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("isPopular", false);
        roomListFragment2.setArguments(bundle2);

        // Cleared first so that a repeat onCreateView rebuilds exactly two entries instead of
        // appending more.
        mFragments.clear();
        mFragments.add(roomListFragment1);
        mFragments.add(roomListFragment2);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The child fragment manager scopes both tab fragments to this fragment.
        SquarePagerAdapter adapter = new SquarePagerAdapter(getChildFragmentManager(), mFragments, Arrays.asList("Popular", "Joined"));
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // The selected label becomes bold, black and 18sp, and the other normal, black_30
                // and 16sp. Only the joined tab shows its underline; selecting popular hides both.
                if (i == 0) {
                    mTvPopular.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    mTvJoined.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    mTvPopular.setTextColor(getResources().getColor(R.color.black));
                    mTvJoined.setTextColor(getResources().getColor(R.color.black_30));
                    mTvPopular.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    mTvJoined.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mLinePopular.setVisibility(View.GONE);
                    mLineJoined.setVisibility(View.GONE);
                } else if (i == 1) {
                    mTvPopular.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    mTvJoined.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    mTvPopular.setTextColor(getResources().getColor(R.color.black_30));
                    mTvJoined.setTextColor(getResources().getColor(R.color.black));
                    mTvPopular.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mTvJoined.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    mLinePopular.setVisibility(View.GONE);
                    mLineJoined.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        View mLayoutActionbar = rootView.findViewById(R.id.rl_title);
        // The height is the status bar plus 48dp; for example, a 72px status bar at 3x density
        // gives 72+144=216px.
        int size = DisplayUtils.getStatusBarHeight(getContext()) + DisplayUtils.dpToPx(ContextHolder.getContext(), 48);
        Log.e("actionHeight", "a  " + size);
        // Replaces the title bar's layout params with full-width RelativeLayout params of that
        // height.
        mLayoutActionbar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));


        return rootView;
    }

    /**
     * 创建房间按钮气泡引导
     */
    private void showGuideView() {
        // Shown only after RoomListFragment has set PREF_HOME_HIGH_LIGHT_VIEW, and only once,
        // tracked by PREF_HOME_ENTER_GUIDE.
        if (!SharedPrefUtils.getBoolean(getContext(), "PREF_HOME_HIGH_LIGHT_VIEW", false)) {
            return;
        }

        if (SharedPrefUtils.getBoolean(getContext(), "PREF_HOME_ENTER_GUIDE", false)) {
            return;
        }

        PopupWindow popupWindow = new PopupWindow(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowView = inflater.inflate(R.layout.haya_home_create_guide, null);
        popupWindow.setContentView(popupWindowView);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, together with the focusable and outside-touchable settings, lets
        // an outside tap dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        // Anchored below the create-room icon, aligned to its end edge and shifted 20dp by the
        // negative x offset.
        popupWindow.showAsDropDown(mIvCreateRoom, Utils.dpToPixel(getContext(), -20), 0, Gravity.END);

        // The flag is set right after showing, so the popup never appears again, even if it is
        // dismissed at once.
        SharedPrefUtils.putBoolean(getContext(), "PREF_HOME_ENTER_GUIDE", true);
    }

    /**
     * Fragment has no such callback, so this runs only when the host calls it.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        showGuideView();
    }

    @Override
    public void onClick(View v) {
        // Debounced. Label taps only change the page; onPageSelected then does the restyling.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v.equals(mIvCreateRoom)) {
            // the create-room button has no action here
        } else if (v.equals(mTvPopular)) {
            mViewPager.setCurrentItem(0);
        } else if (v.equals(mTvJoined)) {
            mViewPager.setCurrentItem(1);
        }
    }
}
