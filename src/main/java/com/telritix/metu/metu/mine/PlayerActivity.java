/*
 * Plays one video from the videoUrl intent extra, and shows the coverUrl image when the isUnLcok
 * extra is true. initData finishes with a toast if the URL is empty. Otherwise playVideo creates
 * the player on demand, adds its render view as the first child of the parent layout and prepares
 * the URL. The player is released and set to null on error, on finish and in onDestroy, and the
 * null check in releasePlayer makes repeated calls harmless.
 */
package com.telritix.metu.metu.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.image.ImageLoader;
import com.telritix.metu.common.widget.CamdyImageView;
import com.telritix.metu.metu.R;
import com.ixnoria.live.player.api.DefaultVideoPlayerFactory;
import com.ixnoria.live.player.service.IPlayerStateListener;
import com.ixnoria.live.player.service.IVideoPlayer;

public class PlayerActivity extends BaseActivity {
    private IVideoPlayer player;
    private LinearLayout parentLayout;
    private static final String TEST_VIDEO_URL = "http://video-qa.media.example/test/video.mp4";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }

    @Override
    protected void initData() {
        super.initData();
        String coverUrl = getIntent().getStringExtra("coverUrl");
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // The extra key is spelled isUnLcok, so callers must use that exact key or the cover is
        // never loaded.
        boolean isUnLock = getIntent().getBooleanExtra("isUnLcok", false);
        parentLayout = findViewById(R.id.parent);

        CamdyImageView iv = findViewById(R.id.iv_bluer);

        // The cover loads only when unlocked and a URL is present, and this happens before the
        // video URL is checked.
        if (isUnLock && !TextUtils.isEmpty(coverUrl)) {
            ImageLoader.displayImage(coverUrl, iv);
        }
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showMessage("player error");
            finish();
            return;
        }

        playVideo(videoUrl);
    }

    private void playVideo(String url) {
        // Created on demand; releasePlayer sets the field to null, so a later call would build a
        // fresh player.
        if (player == null) {
            initPlayer();
        }
        View render = player.getRenderView(this);

        parentLayout.addView(render, 0);


        player.prepare(url);
    }

    private void initPlayer() {
        player = new DefaultVideoPlayerFactory().create(0, 0);
        player.init(this);
        player.registerStateListener(new IPlayerStateListener() {
            @Override
            public void onLoadding() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onReady() {

            }

            @Override
            public void onLoaded() {

            }

            @Override
            public void onError(int what, String msg) {
                // Errors and playback end both release the player, so no native resources stay
                // held after playback stops.
                releasePlayer();
            }

            @Override
            public void onFinish() {
                releasePlayer();
            }
        });
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
