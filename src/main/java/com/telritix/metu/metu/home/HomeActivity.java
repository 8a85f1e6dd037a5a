package com.telritix.metu.metu.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.dynamicload.framework.util.ContextHolder;
import com.google.gson.Gson;
import com.quvideo.mobile.component.oss.OssManager;
import com.quvideo.vivashow.library.commonutils.SharedPreferencesUtils;
import com.telritix.metu.common.analytics.AnalyticsProxy;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.download.ImageDownloader;
import com.telritix.metu.common.user.RegisterBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.metu.AppState;
import com.telritix.metu.metu.DialogHelper;
import com.telritix.metu.R;
import com.telritix.metu.metu.MineNavigator;
import com.telritix.metu.metu.helper.PostLoginHelper;
import com.telritix.metu.metu.helper.RobotConfigHelper;
import com.telritix.metu.metu.home.api.RoomApi;
import com.telritix.metu.metu.home.data.MemberAo;
import com.telritix.metu.metu.home.data.RoomBean;
import com.telritix.metu.metu.mine.MineFragment;
import com.telritix.metu.metu.mine.data.AppEventInformAo;
import com.telritix.metu.metu.mine.data.EditApi;
import com.telritix.metu.metu.permission.Permission;
import com.telritix.metu.metu.permission.PermissionRequest;
import com.telritix.metu.metu.permission.XYPermissionProxyFragment;
import com.telritix.metu.metu.purchase.data.AccountAo;
import com.telritix.metu.metu.purchase.data.AccountDetail;
import com.telritix.metu.metu.purchase.data.ConfigBean;
import com.telritix.metu.metu.start.NetWorkStateReceiver;
import com.telritix.metu.metu.start.StartManager;
import com.telritix.metu.metu.widget.TipDialog;
import com.telritix.service.data.EventBusBaseData;
import com.telritix.service.rongim.IRongIMService;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private MineFragment mineFragment;
    private SquareFragment squareFragment;
    public Fragment messageFragment;

    private ImageView mineTabImage, squareTabImage, messageTabImage;
    private TextView mineTabText,squareTabText, messageTabText, messageNumText;

    private View mineTabView, squareTabView, messageTabView;

    private NetWorkStateReceiver netWorkStateReceiver;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    private PermissionDialog permissionDialog;
    private TipDialog tipDialog;

    @Override
    protected void initViews() {
        //基础配置初始化
        OssManager.init(getApplication(), new com.quvideo.mobile.component.oss.listener.OssEventListener() {
            @Override
            public void onEvent(String s, HashMap<String, String> hashMap) {
            }
        });
        DialogHelper.init(this);
        mineTabImage = (ImageView) findViewById(R.id.iv_tab_mine);
        messageTabImage = (ImageView) findViewById(R.id.iv_tab_message);
        squareTabImage = (ImageView) findViewById(R.id.iv_tab_square);
        mineTabText = (TextView) findViewById(R.id.tv_tab_mine);
        messageTabText = (TextView) findViewById(R.id.tv_tag_message);
        squareTabText = (TextView) findViewById(R.id.tv_tab_square);
        messageNumText = (TextView) findViewById(R.id.tv_message_num);
        squareTabView = (View) findViewById(R.id.view_tab_square);
        messageTabView = (View) findViewById(R.id.view_tab_message) ;
        mineTabView = (View) findViewById(R.id.view_tab_mine);
        squareTabView.setOnClickListener(this);
        messageTabView.setOnClickListener(this);
        mineTabView.setOnClickListener(this);
        switchTab(1);
        registerRoomReceiver();
        if (UserManager.isLogin(mContext)) {
            StartManager.getInstance().start();
        }
        registerNetworkReceiver();
        reportLogin(UserManager.getUser(this));
        UserManager.initUser(this);
        PostLoginHelper.run();
        refreshAccountInfo();
        EventBus.getDefault().register(this);
        if (hasStoragePermission() && hasLocationPermission()) {
            onPermissionFlowDone();
        } else {
            showPermissionDialog();
        }
        getLocationInfo();
        fetchRobotConfig();
        preLoad();
    }

    private void fetchRobotConfig() {
        boolean result = SharedPreferencesUtils.getBoolean(mContext, "first_login_success_show_recommend", false);
        if (result) return;
        RoomApi.getConfig("z_robot_trigger", new RetrofitCallback<List<ConfigBean<String>>>() {
            @Override
            public void onSuccess(List<ConfigBean<String>> beans) {
                if (beans != null && beans.size() > 0) {
                    SharedPreferencesUtils.putString(mContext, "AppConfig", new Gson().toJson(beans));
                    RobotConfigHelper.configs = beans;
                    String config = RobotConfigHelper.getConfigValue("z_robot_trigger");
                    SharedPreferencesUtils.putString(mContext, "first_login_success_config", config);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppState.needReportOpen) {
            AppState.needReportOpen = false;
            AppEventInformAo AppEventInformAo = new AppEventInformAo();
            AppEventInformAo.userId = UserManager.getUser(ContextHolder.getContext()).userInfo.userId;
            AppEventInformAo.event = "user_open_app_process";
            EditApi.reportAppEvent(AppEventInformAo, new RetrofitCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                }
            });
        }
        MineNavigator.navigate(mContext);
    }

    @SuppressLint("MissingPermission")
    private void getLocationInfo() {
        if (!hasLocationPermission()) {
            return;
        }
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.requestLocation(mContext);
    }

    private void showPermissionDialog() {
        if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            return;
        }
        permissionDialog = new PermissionDialog(this);
        permissionDialog.setOnConfirmListener(new PermissionDialog.OnConfirmListener() {
            @Override
            public void onClick() {
                permissionDialog.dismiss();
                storagePermissionTask();
            }
        });
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onPermissionFlowDone();
            }
        });
        permissionDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private boolean storageAsked;

    @AfterPermissionGranted(123)
    private void storagePermissionTask() {
        final boolean askLocation = hasStoragePermission() || storageAsked;
        storageAsked = true;
        XYPermissionProxyFragment permissionFragment = XYPermissionProxyFragment.newInstance(new PermissionRequest(askLocation ? Permission.LOCATION : Permission.STORAGE,
                123, "FillUserInfo", 1002), new XYPermissionProxyFragment.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int i, @NonNull List<String> list) {
                if (!askLocation && !hasLocationPermission()) {
                    storagePermissionTask();
                    return;
                }
                getLocationInfo();
                onPermissionFlowDone();
            }

            @Override
            public void onPermissionsDenied(int i, @NonNull List<String> list) {
                if (!askLocation && !hasLocationPermission()) {
                    storagePermissionTask();
                    return;
                }
                onPermissionFlowDone();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, permissionFragment)
                .commitNowAllowingStateLoss();
    }

    private void onPermissionFlowDone() {

    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Permission.STORAGE);
    }

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, Permission.LOCATION);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.equals(mineTabView)) {
            switchTab(0);
        }
        if (v.equals(squareTabView)) {
            switchTab(1);
            HashMap<String,String> event = new HashMap<>();
            //埋点
            AnalyticsProxy.getInstance().onKVEvent(this.getApplication(), "MetU_IM_click", event);

        }
        if (v.equals(messageTabView)) {
            switchTab(2);
        }
    }

    private void preLoad() {
        MemberAo memberAo = new MemberAo();
        memberAo.userId = UserManager.getUser(mContext).userInfo.userId;
        RoomApi.getRoom(memberAo, new RetrofitCallback<RoomBean>() {
            @Override
            public void onSuccess(RoomBean data) {
                String webp = SharedPreferencesUtils.getString(mContext, "webp_url_onDownloadSuccess", "");
                if (TextUtils.isEmpty(webp)) {
                    ImageDownloader.getInstance().download(mContext, data.imgUrl, new ImageDownloader.DownloadListener() {
                        @Override
                        public void onProgress(int percentage) {
                        }

                        @Override
                        public void onDownloadSuccess(String localPath) {
                            SharedPreferencesUtils.putString(mContext, "webp_url_onDownloadSuccess", localPath);
                        }

                        @Override
                        public void onDownloadFailed(String url) {
                            ;
                        }
                    });
                }
            }
        });
    }

    private void switchTab(int index) {
        updateTabIcons(index);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (mineFragment == null) {
            mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mine");
        }
        if (squareFragment == null) {
            squareFragment = (SquareFragment) getSupportFragmentManager().findFragmentByTag("square");
        }
        if (messageFragment == null) {
            messageFragment = getSupportFragmentManager().findFragmentByTag("message");
        }

        switch (index) {
            case 0:
                if (squareFragment != null) {
                    t.hide(squareFragment);
                }
                if (messageFragment != null) {
                    t.hide(messageFragment);
                }
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    t.add(R.id.fragment_container, mineFragment, "mine");
                } else {
                    t.show(mineFragment);
                }
                break;
            case 1:
                if (mineFragment != null) {
                    t.hide(mineFragment);
                }
                if (messageFragment != null) {
                    t.hide(messageFragment);
                }
                if (squareFragment == null) {
                    squareFragment = new SquareFragment();
                    t.add(R.id.fragment_container, squareFragment, "square");
                } else {
                    t.show(squareFragment);
                }
                break;
            case 2:
                if (mineFragment != null) {
                    t.hide(mineFragment);
                }
                if (squareFragment != null) {
                    t.hide(squareFragment);
                }
                if (messageFragment == null) {
                    IRongIMService service = com.telritix.service.locator.ServiceLocator.getService(IRongIMService.class);
                    messageFragment = service.getConversationListFragment();
                    t.add(R.id.fragment_container, messageFragment, "message");
                } else {
                    t.show(messageFragment);
                }
                break;
        }
        t.commit();
    }

    private void updateTabIcons(int index) {
        resetTabTextColors();
        switch (index) {
            case 0:
                if (mineTabImage != null) {
                    mineTabImage.setImageResource(R.drawable.live_home_tab_mine_on);
                }
                if (squareTabImage != null) {
                    squareTabImage.setImageResource(R.drawable.live_home_tab_square_off);
                }
                if (messageTabImage != null) {
                    messageTabImage.setImageResource(R.drawable.dateu_message_off);
                }
                mineTabText.setTextColor(Color.parseColor("#6D28FF"));
                break;
            case 1:
                if (mineTabImage != null) {
                    mineTabImage.setImageResource(R.drawable.live_home_tab_mine_off);
                }
                if (squareTabImage != null) {
                    squareTabImage.setImageResource(R.drawable.live_home_tab_square_on);
                }
                if (messageTabImage != null) {
                    messageTabImage.setImageResource(R.drawable.dateu_message_off);
                }
                squareTabText.setTextColor(Color.parseColor("#6D28FF"));
                break;
            case 2:
                if (messageTabImage != null) {
                    messageTabImage.setImageResource(R.drawable.dateu_message_on);
                }
                if (squareTabImage != null) {
                    squareTabImage.setImageResource(R.drawable.live_home_tab_square_off);
                }
                if (mineTabImage != null) {
                    mineTabImage.setImageResource(R.drawable.live_home_tab_mine_off);
                }
                messageTabText.setTextColor(Color.parseColor("#6D28FF"));
                break;
        }
    }


    // 重置文字颜色
    private void resetTabTextColors() {
        squareTabText.setTextColor(Color.parseColor("#BBBBBB"));
        messageTabText.setTextColor(Color.parseColor("#BBBBBB"));
        mineTabText.setTextColor(Color.parseColor("#BBBBBB"));

    }

    /**
     * 注册房间广播接收器
     */
    private void registerRoomReceiver() {
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        // 房间退出事件
        intentFilter.addAction("ACTION_HAYA_ROOM_BACK");
        // 房间关闭事件
        intentFilter.addAction("ACTION_HAYA_ROOM_CLOSE");
        roomActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        localBroadcastManager.registerReceiver(roomActionReceiver, intentFilter);
    }

    private BroadcastReceiver roomActionReceiver;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    private void registerNetworkReceiver() {
        netWorkStateReceiver = new NetWorkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkStateReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterRoomReceiver();
        if (netWorkStateReceiver != null) {
            unregisterReceiver(netWorkStateReceiver);
        }
        com.telritix.service.locator.ServiceLocator.getService(IRongIMService.class).removeUnReadMessageCountChangedObserver();
    }

    /**
     * 注销房间广播接收器
     */
    private void unregisterRoomReceiver() {
        if (localBroadcastManager != null && roomActionReceiver != null) {
            localBroadcastManager.unregisterReceiver(roomActionReceiver);
        }
    }

    // 不允许后退返回
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if(squareFragment != null){
                squareFragment.onWindowFocusChanged(hasFocus);
            }
        }
    }


    private void reportLogin(RegisterBean bean) {
        if (bean != null && bean.userInfo != null) {
            HashMap<String, String> event = new HashMap<>();
            event.put("behavior", bean.userInfo.isRegister == 0 ? "first" : "active");
            event.put("source", bean.userInfo.source);
            event.put("Gender", bean.userInfo.sex == 0 ? "female" : "male");
            AnalyticsProxy.getInstance().onKVEvent(this, "MetU_login_success", event);
        }
    }

    private void refreshAccountInfo() {
        //刷新金币数
        RegisterBean user = UserManager.getUser(ContextHolder.getContext());
        if (user != null && user.userInfo != null) {
            AccountAo AccountAo = new AccountAo();
            AccountAo.userId = user.userInfo.userId;
            com.telritix.metu.metu.purchase.data.AccountApi.getAccount(AccountAo, new RetrofitCallback<AccountDetail>() {
                @Override
                public void onSuccess(AccountDetail data) {
                    user.userInfo.gold = data.gold;
                    user.userInfo.vipStatus = data.vipStatus;
                    UserManager.saveUser(ContextHolder.getContext(), user);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusBaseData event) {
        if (event.KEY.equals(EventBusBaseData.IMNUMCHANGE)) {
            //未读消息数改变
            int num = Integer.parseInt(event.map.get("num"));
            if (num != 0) {
                if (num > 99) {
                    messageNumText.setText("99+");
                } else {
                    messageNumText.setText(String.valueOf(num));
                }
                messageNumText.setVisibility(View.VISIBLE);
            } else {
                messageNumText.setVisibility(View.GONE);
            }
        }
    }

}
