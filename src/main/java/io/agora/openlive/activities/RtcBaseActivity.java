/*
 * Base for call activities that share one Agora RtcEngine. onCreate registers the subclass as the
 * engine's event handler and applies the encoder settings, so subclasses must call super.onCreate
 * before using the engine. joinChannel2 joins as broadcaster a live-broadcasting channel named by
 * config(). createVideoView and clearVideoCanvas bind and unbind local or remote renderers by uid.
 */
package io.agora.openlive.activities;

import android.os.Bundle;
import android.view.SurfaceView;

import io.agora.openlive.VideoConfig;
import io.agora.openlive.engine.EngineEventHandler;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public abstract class RtcBaseActivity extends BaseActivity implements EngineEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册event handler
        registerEventHandler(this);
        configureEncoder();
    }

    private void configureEncoder() {
        // The config dimension index must lie within VideoConfig.VIDEO_DIMENSIONS, or this throws. The
        // stream is 15 fps at bitrate 800, locked to portrait.
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoConfig.VIDEO_DIMENSIONS[config()
                        .getVideoDimenIndex()],
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                800,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    /**
     * Sets the profile, reapplies the encoder settings from onCreate, sets the broadcaster role
     * and then joins. uid is parsed with Integer.parseInt, so "12345" joins as 12345, while a
     * non-numeric value or one beyond int range throws NumberFormatException before the join.
     */
    public void joinChannel2(String token,String uid) {
        rtcEngine().setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoConfig.VIDEO_DIMENSIONS[config()
                        .getVideoDimenIndex()],
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                800,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        rtcEngine().setClientRole(Constants.CLIENT_ROLE_BROADCASTER);

        rtcEngine().joinChannel(token, config().getChannelName(), "", Integer.parseInt(uid));
    }

    /**
     * A local canvas always uses uid 0, whatever uid is passed; a remote one binds to the given
     * uid. The caller must add the returned view to a layout for it to show.
     */
    protected SurfaceView createVideoView(int uid, boolean isLocal) {
        SurfaceView rendererView = RtcEngine.CreateRendererView(getApplicationContext());
        VideoCanvas localCanvas;
        if (isLocal) {
            // 更新本地视频预览
            localCanvas = new VideoCanvas(rendererView, 1, 0);

            rtcEngine().setupLocalVideo(localCanvas);

        } else {
            // 更新远端视频视图
            localCanvas = new VideoCanvas(rendererView, 1, uid);
            rtcEngine().setupRemoteVideo(localCanvas);
        }
        return rendererView;
    }

    /**
     * Local video is unbound with a null canvas. Remote video keeps the uid but passes a null
     * view, which detaches that user's renderer.
     */
    protected void clearVideoCanvas(int uid, boolean isLocal) {
        if (isLocal) {
            // 更新本地视频预览
            rtcEngine().setupLocalVideo(null);
        } else {
            VideoCanvas localCanvas = new VideoCanvas(null, 1, uid);
            // 更新远端视频视图
            rtcEngine().setupRemoteVideo(localCanvas);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
