/*
 * Full-screen activity that blocks screenshots and shows the local camera preview for a call.
 * onCreate reads the peer's details from the intent, hands them to a LivePreviewHelper, starts the
 * Agora preview as broadcaster and subscribes to EventBus. The activity closes itself when preview
 * setup throws or when any PayStatus event arrives, and the back key is ignored. The base class
 * registers the engine handler and sets the encoder during super.onCreate, before the preview
 * starts.
 */
package io.agora.openlive.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.dynamicload.framework.app.AppContextHolder;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.WindowHelper;

import com.telritix.metu.R;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveBActivity extends RtcBaseActivity{

    private static final String TAG = "LiveBActivity";

    private Handler mHandler = new Handler();
    /**
     * Created in onCreate, it receives the preview surface and is released in onDestroy.
     */
    public LivePreviewHelper liveController;
    public String otherVsId;
    public String from2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logWithTag("LiveActivity","LiveActivity onCreate");
        super.onCreate(savedInstanceState);
        setupWindowFlags();

        setContentView(R.layout.activity_live_room_b);

        // Extras are read with these exact keys; a missing string comes back null and rejectNotify
        // defaults to false.
        otherVsId = getIntent().getStringExtra("ohterVsId");
        String from = getIntent().getStringExtra("from");
        from2 = getIntent().getStringExtra("from2");
        String vedioUrl = getIntent().getStringExtra("vedioUrl");
        String privateImageUrl = getIntent().getStringExtra("privateImageUrl");
        boolean rejectNotify = getIntent().getBooleanExtra("rejectNotify", false);
        getIntent().getStringExtra("msgId");
        String age = getIntent().getStringExtra("age");
        String headImg = getIntent().getStringExtra("headImg");
        String nickname = getIntent().getStringExtra("nickname");

        liveController = new LivePreviewHelper(this, otherVsId, from,
                rejectNotify, from2);
        liveController.updateUserInfo(vedioUrl, privateImageUrl, age, headImg, nickname);

        // If the preview fails, finish() is called but onCreate still continues, so registration
        // still happens and onDestroy unregisters it.
        startLocalPreviewSafely();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void setupWindowFlags() {
        final Window window = getWindow();
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        WindowHelper.prepareWindow(this);

        WindowHelper.adaptFullScreen(this);

        int flag = 0;
        // Together these keep the screen on, wake it and show the call above the lock screen
        // without unlocking first.
        flag |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams
                .FLAG_SHOW_WHEN_LOCKED;

        window.addFlags(flag);
    }


    /**
     * 开启预览，失败的话finish
     */
    public void startLocalPreviewSafely() {
        // Any exception from the engine setup ends the activity instead of crashing it.
        try {
            startLocalPreview();
        } catch (Exception e) {
            finish();
        }
    }

    public void startLocalPreview() {
        rtcEngine().setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        // 设置镜像模式
        rtcEngine().setLocalVideoMirrorMode(Constants.VIDEO_MIRROR_MODE_AUTO);
        // The surface is bound with uid 0, which the engine treats as the local camera, and is
        // placed above the window's own drawing.
        SurfaceView surface = RtcEngine.CreateRendererView(AppContextHolder.getContext());
        // 更新本地视频预览
        rtcEngine().setupLocalVideo(new VideoCanvas(surface, 1, 0));
        surface.setZOrderOnTop(true);
        surface.setZOrderMediaOverlay(true);
        rtcEngine().enableVideo();// 启用视频
        rtcEngine().startPreview();// 开始预览
        liveController.addPreview(surface);
    }

    /**
     * With no super call, the back key never closes the activity; only finish() does.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // Releases the helper's player and then unregisters from EventBus, which pairs with the
        // registration in onCreate.
        liveController.releasePlayer();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any PayStatus posted to EventBus closes the activity on the main thread, whatever its value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayStatus status) {
        finish();
    }
}
