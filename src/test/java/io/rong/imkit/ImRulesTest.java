package io.rong.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.db.DBService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.service.locator.ServiceLocator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.rong.imkit.api.IRongIMServiceImp;
import io.rong.imkit.helper.SaveHelper;
import io.rong.imkit.rongim.MyConversationListAdapter;
import io.rong.imkit.rongim.NewSubConversationListFragment;

/** Rules of the IM service: the unread badge count and the non-VIP limit on opened conversations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImRulesTest {

    private Context context;
    private IRongIMServiceImp im;
    private final List<Dialog> vipDialogs = new ArrayList<>();
    private final BadgeListener badge = new BadgeListener();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        com.dynamicload.framework.util.AppContextHolder.setContext(context);
        saveUser(0);
        ServiceLocator.hashMap.put(DorvolioService.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DorvolioService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getVipDialog")) {
                            Dialog dialog = new Dialog((Activity) args[0]);
                            vipDialogs.add(dialog);
                            return dialog;
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        ServiceLocator.getService(DBService.class).init(context);
        // no screen of an earlier test owns the unread observer
        AppActivityManager.activityRefs.clear();
        im = new IRongIMServiceImp();
        im.init(context);
        im.clear();
        im.connection("u1");
        idle();
        EventBus.getDefault().register(badge);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(badge);
        im.clear();
        ServiceLocator.hashMap.clear();
    }

    @Test
    public void unreadCountFollowsIncomingAndReadMessages() {
        im.addUnReadMessageCountChangedObserver();
        im.insertTextMessage(false, "a1", "hi");
        im.insertTextMessage(false, "a2", "hello");
        im.insertTextMessage(true, "a2", "mine");
        idle();
        assertEquals("2", badge.last);
        im.userReadAngleMessage("m1", "a1");
        idle();
        assertEquals("1", badge.last);
        im.removeUnReadMessageCountChangedObserver();
        im.insertTextMessage(false, "a3", "later");
        idle();
        assertEquals("1", badge.last);
    }

    @Test
    public void nonVipOpensNewConversationsOnlyUpToTheLimit() {
        im.insertTextMessage(false, "a1", "hi");
        for (int i = 0; i < 9; i++) {
            SaveHelper.saveClickUser("seen" + i);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewSubConversationListFragment list = showList(activity);

        list.onItemClick(null, null, 0, 0);
        assertEquals(0, vipDialogs.size());
        assertEquals(10, SaveHelper.getHadClickRongItemSize());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("a1", opened.getData().getQueryParameter("targetId"));

        im.insertTextMessage(false, "a2", "new");
        list.onResume();
        int row = list.onResolveAdapter(activity).getItem(0).getConversationTargetId().equals("a2") ? 0 : 1;
        list.onItemClick(null, null, row, 0);
        assertEquals(1, vipDialogs.size());
        assertTrue(vipDialogs.get(0).isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.onItemClick(null, null, 1 - row, 0);
        assertEquals("a1", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("targetId"));

        saveUser(1);
        list.onItemClick(null, null, row, 0);
        assertEquals(1, vipDialogs.size());
        assertEquals("a2", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }

    private NewSubConversationListFragment showList(FragmentActivity activity) {
        NewSubConversationListFragment list = new NewSubConversationListFragment();
        list.setAdapter(new MyConversationListAdapter(activity));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        idle();
        return list;
    }

    private void saveUser(int vipStatus) {
        RegisterBean register = new RegisterBean();
        register.token = "t";
        register.userInfo = new UserInfoBean();
        register.userInfo.userId = "u1";
        register.userInfo.vipStatus = vipStatus;
        UserStore.saveRegister(context, register);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class BadgeListener {
        String last;

        @Subscribe
        public void onEvent(EventBusBaseData data) {
            if (EventBusBaseData.IMNUMCHANGE.equals(data.KEY)) {
                last = data.map.get("num");
            }
        }
    }
}
