/*
 * Conversation list screen built on the base list fragment that resizes the top view, supplies its
 * own adapter and intercepts portrait and row clicks. Each click logs a tracking event with the
 * target id. When the conversation has message content, showVipDialog either blocks a non-VIP user
 * with a VIP dialog or lets the base handler open it, using click state stored through SaveHelper.
 */
package io.rong.imkit.rongim;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.dynamicload.framework.context.ContextHolder;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.service.dorvolio.FromSource;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.PayFromSource;

import io.rong.imkit.R;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.helper.SaveHelper;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

public class NewSubConversationListFragment extends ConversationListFragment {

    /**
     * Adapter shared by onResolveAdapter and onItemClick; one passed to setAdapter before
     * resolution is used instead of a new one.
     */
    private MyConversationListAdapter mAdapter;

    public void setAdapter(MyConversationListAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View lowView = view.findViewById(R.id.view_top);
        // The height is the status bar height plus 48dp in pixels; if 48dp converts to 144px, a
        // 72px status bar gives 216px.
        int height = ScreenUtils.getStatusBarHeight(getActivity()) + ScreenUtils.dpToPx(ContextHolder.getContext(), 48);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lowView.setLayoutParams(lp);
        return view;
    }

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        if (mAdapter == null) {
            mAdapter = new MyConversationListAdapter(context);
        }
        return mAdapter;
    }

    @Override
    public void onPortraitItemClick(View v, UIConversation uiConversation) {
        MessageContent messageContent = uiConversation.getMessageContent();
        HashMap<String, String > map = new HashMap<>();
        map.put("anchorid", uiConversation.getConversationTargetId());
        EventTracker.getInstance().onKVEvent(getActivity(), "MetU_im_message_click", map);
        // Conversations without message content skip the VIP limit check entirely.
        if (messageContent == null)
            super.onPortraitItemClick(v, uiConversation);
        else {
            UserInfo userInfo = messageContent.getUserInfo();
            // True means the VIP dialog was shown, so base click handling must not run; a missing
            // UserInfo passes an empty name.
            if (showVipDialog(uiConversation.getConversationTargetId(), userInfo == null ? "" : userInfo.getName()))
                return;
            else
                super.onPortraitItemClick(v, uiConversation);
            Log.e("hadClickRongItemSize", "啦啦啦啦  " + uiConversation.getConversationTargetId());
        }
    }

    private boolean showVipDialog(String targetId, String userName) {
        RegisterBean bean = UserStore.getRegister(ContextHolder.getContext());
        // The limit applies only when there is no registration record, no user info, or a non-VIP
        // user; VIP users always get false.
        if(bean == null || bean.userInfo == null || !bean.userInfo.isVip()){
            int number = SaveHelper.getHadClickRongItemSize();
            String config = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("user_look_up_robot_limit");
            // Stays 10 when the config value is missing or not a number, because the parse failure
            // is caught and ignored.
            int limitSize = 10;
            try {
                limitSize = Integer.parseInt(config);
            }
            catch (Exception e) {}
            // Once the stored count reaches the limit, e.g. 10 of 10, an already saved target
            // still opens while a new target gets the VIP dialog.
            if (number >= limitSize) {
                if (SaveHelper.hadContainUser(targetId))
                    return false;
                PayFromSource.robotUid = targetId;
                PayFromSource.robotNickName = userName;
                ServiceLocator.getService(DorvolioService.class).getVipDialog(getActivity(), FromSource.SOURCE_10, null).show();
                return true;
            }
            // Below the limit the target is recorded, so it still opens after the limit is
            // reached.
            SaveHelper.saveClickUser(targetId);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are looked up in mAdapter, so it must be the adapter the list shows; a null item
        // ends the click with no event.
        UIConversation entity = mAdapter.getItem(position);
        if (entity == null)
            return;
        HashMap<String, String > map = new HashMap<>();
        map.put("anchorid", entity.getConversationTargetId());
        EventTracker.getInstance().onKVEvent(getActivity(), "MetU_im_message_click", map);
        MessageContent messageContent = entity.getMessageContent();
        if (messageContent == null)
            super.onItemClick(parent, view, position, id);
        else {
            UserInfo fromUserInfo = messageContent.getUserInfo();
            if (showVipDialog(entity.getConversationTargetId(), fromUserInfo == null ? "" : fromUserInfo.getName()))
                return;
            else
                super.onItemClick(parent, view, position, id);
        }
    }
}
