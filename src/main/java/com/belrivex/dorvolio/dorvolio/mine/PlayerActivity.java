/*
 * Plays one video full-screen from the URL passed in the intent, optionally over a blurred cover
 * image. The player is created lazily, and its render view is inserted into the layout before the
 * URL is prepared. It is released on playback error, on finish and in onDestroy.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnoria.live.player.api.DefaultVideoPlayerFactory;
import com.ixnoria.live.player.core.PlayerStateListener;
import com.ixnoria.live.player.core.VideoPlayer;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.telritix.metu.R;

public class PlayerActivity extends BaseActivity {
    private LinearLayout playerContainer;
    private static final String DEFAULT_VIDEO_URL = "http://video-qa.example/test/video.mp4";
    /**
     * Null before the first createPlayer and again after releasePlayer, which makes repeated
     * releases harmless.
     */
    private VideoPlayer mVideoPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        String coverUrl = getIntent().getStringExtra("coverUrl");
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // The extra key is read exactly as "isUnLcok", so callers must use that spelling; the
        // blurred cover is only loaded when it is true and a cover URL is present.
        boolean isUnLock = getIntent().getBooleanExtra("isUnLcok", false);
        playerContainer = findViewById(R.id.parent);
        CamdyImageView imageView = findViewById(R.id.iv_bluer);
        if (isUnLock && !TextUtils.isEmpty(coverUrl)) {
            ImageLoader.loadBlurredImage(coverUrl, imageView);
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            createVideoViewThenAdd(videoUrl);
        } else {
            ToastUtils.showMessage("player error");
            finish();
        }
    }

    private void createVideoViewThenAdd(String videoUrl) {
        if (mVideoPlayer == null) {
            createPlayer();
        }
        View renderView = mVideoPlayer.getRenderView(this);
        // Index 0 places the render view as the container's first child, ahead of the views
        // already in the layout.
        playerContainer.addView(renderView, 0);
        mVideoPlayer.prepare(videoUrl);
    }

    private void createPlayer() {
        mVideoPlayer = new DefaultVideoPlayerFactory().create(0, 0);
        mVideoPlayer.init(this);
        mVideoPlayer.registerStateListener(new PlayerStateListener() {
            @Override
            public void onError(int errorCode, String msg) {
                // Both error and finish release the player at once; the activity itself is not
                // closed.
                releasePlayer();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                releasePlayer();
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onLoaded() {

            }
        });
    }

    private void releasePlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
