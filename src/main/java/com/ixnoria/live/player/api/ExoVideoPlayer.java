/*
 * Wraps a SimpleExoPlayer behind the VideoPlayer interface. The call order is init first, which
 * builds the player and applies the volume setting, then getRenderView, which creates the view
 * lazily, then prepare. prepare binds the view to the player, makes a descriptor for the URL and
 * starts progressive playback. The player's listeners push each new timeline into that descriptor
 * and forward loading, state, error and first-frame events to one registered IPlayerStateListener.
 * A size listener picks the view's resize mode from mMaxType. release drops the player and every
 * held reference, so init must run again before any reuse.
 */
package com.ixnoria.live.player.api;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.ixnoria.live.player.service.IPlayerStateListener;
import com.ixnoria.live.player.service.MediaSourceDescriptor;

public class ExoVideoPlayer implements VideoPlayer {

    /**
     * Null before init and after release; most control methods check this and then do nothing.
     */
    SimpleExoPlayer player;
    ExoMediaSourceDescriptor mediaSourceDescriptor;
    Context mContext;
    PlayerView mRenderView;
    IPlayerStateListener playerStateListener;
    /**
     * Maps to volume 1 when true and 0 when false, applied when the player is built and on each
     * setNeedVoice while a player exists.
     */
    boolean mNeedVoice = true;
    private static final String TAG = ExoVideoPlayer.class.getName();
    
    /**
     * Picks the resize mode in onVideoSizeChanged: 1 fixes the width, 2 fixes the height, and any
     * other value compares the video and screen aspect ratios.
     */
    public int mMaxType;

    public ExoVideoPlayer(int maxMember){
        mMaxType = maxMember;
    }

    @Override
    public void init(Context context) {
        mContext = context;
        createPlayer(context);
    }

    @Override
    public void init(Context context, boolean needVoice) {
        // Stored before init runs, so initPlayer applies the matching volume to the new player.
        mNeedVoice = needVoice;
        init(context);
    }

    @Override
    public void setNeedVoice(boolean needVoice) {
        // Kept even without a player, so the next initPlayer still applies it.
        mNeedVoice = needVoice;
        if (player != null) {
            player.setVolume(needVoice ? 1f : 0f);
        }
    }

    private void createPlayer(Context context) {

        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        initPlayer(context,new DefaultTrackSelector(videoTrackSelectionFactory));
    }

    private void initPlayer(Context context, TrackSelector trackSelector) {
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.setVolume(mNeedVoice ? 1f : 0f);
        // These two listeners are the only path by which timeline, state, error and video-size
        // events reach this class.
        player.addListener(eventListener);
        player.addVideoListener(videoListener);
    }

    @Override
    public View getRenderView(Context context) {
        // Created once and then reused; the built-in playback controls are hidden.
        if (mRenderView == null){
            mRenderView = new PlayerView(context);
            mRenderView.setUseController(false);
        }
        return mRenderView;
    }
    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onStop() {
        pause();
    }

    @Override
    public void prepare(String url) {
        // attachToPlayer uses mRenderView and player without checks, so init and getRenderView
        // must both have run first.
        attachToPlayer();

        // The descriptor must exist before prepare, because onTimelineChanged calls setTimeline on
        // it.
        mediaSourceDescriptor = new ExoMediaSourceDescriptor(url);
        MediaSource buildMediaSource = buildMediaSource(url);
        // The first flag resets the position to the start of the new source; the second leaves the
        // other player state as it is.
        player.prepare(buildMediaSource, true, false);
        player.setPlayWhenReady(true);
    }

    private void attachToPlayer() {
        mRenderView.setPlayer(player);
        mRenderView.requestFocus();
        mRenderView.setPlaybackPreparer(playbackPreparer);
    }

    private MediaSource buildMediaSource(String url) {
        // DefaultDataSourceFactory picks the data source by URI scheme, and the user agent is
        // built from the app's package name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext,
                        mContext.getPackageName()));
        ProgressiveMediaSource.Factory defaultHttpDataSourceFactory =
                new ProgressiveMediaSource.Factory(dataSourceFactory);
        // A progressive source reads the URL as a single media file rather than as a streaming
        // manifest.
        return defaultHttpDataSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(url)));
    }

    @Override
    public void seekTo(long millisecond) {
        if (player != null) {
            player.seekTo(millisecond);
        }
    }

    @Override
    public long getTime() {
        // The duration is C.TIME_UNSET until it is known, and that case is mapped to 0 so callers
        // never see the sentinel.
        if (player == null || player.getDuration() == C.TIME_UNSET) {
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public boolean hasRealease() {
        // Also true before init, since that state leaves player null as well.
        return player == null;
    }

    @Override
    public void release() {
        // player is used without a null check, so this needs a player built by init and not yet
        // released.
        player.release();
        player = null;
        // Clearing the context also makes getScreenWidthHeightRatio fall back to 1 for any late
        // size event.
        mRenderView = null;
        mContext = null;
        playerStateListener = null;
        mediaSourceDescriptor = null;
    }

    @Override
    public void registerStateListener(IPlayerStateListener listener) {
        // Only one listener is kept: a new call replaces the old one, and null stops forwarding
        // because each callback checks for it.
        playerStateListener = listener;
    }

    @Override
    public MediaSourceDescriptor getResourceDescripor() {
        return mediaSourceDescriptor;
    }



    private PlaybackPreparer playbackPreparer = new PlaybackPreparer() {
        @Override
        public void preparePlayback() {
            Log.d(TAG,"preparePlayback");
        }
    };
    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // Depends on prepare having created mediaSourceDescriptor before the player reports
            // its first timeline.
            mediaSourceDescriptor.setTimeline(timeline);
            Log.d(TAG,"onTimelineChanged:" + reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG,"onTracksChanged");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            if(playerStateListener != null){
                // A loading start maps to onLoadding and a loading end to onLoaded.
                if(isLoading){
                    playerStateListener.onLoadding();
                }else {
                    playerStateListener.onLoaded();
                }
            }
            Log.d(TAG,"onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if(playerStateListener != null){
                // READY, BUFFERING and ENDED are forwarded. IDLE is only logged.
                switch (playbackState){
                    case Player.STATE_READY:
                        playerStateListener.onReady();
                        break;
                    case Player.STATE_BUFFERING:
                        playerStateListener.onBuffering();
                        break;
                    case Player.STATE_ENDED:
                        playerStateListener.onFinish();
                        break;
                }
            }
            Log.d(TAG,"onPlayerStateChanged" + playWhenReady + " playbackState: " + playbackState);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d(TAG,"onRepeatModeChanged");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.d(TAG,"onShuffleModeEnabledChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if(playerStateListener != null){
                // Passes on the ExoPlaybackException type code and its message.
                playerStateListener.onError(error.type,error.getMessage());
            }
            Log.d(TAG,"onPlayerError: " +error.type);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(TAG,"onPositionDiscontinuity");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d(TAG,"onPlaybackParametersChanged");
        }

        @Override
        public void onSeekProcessed() {
            Log.d(TAG,"onSeekProcessed");
        }
    };

    private VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            float rate = getScreenWidthHeightRatio();
            // Returns quietly when the view is gone, for example after release.
            if(mRenderView == null){
                return;
            }
            switch (mMaxType){
                case 1:
                    mRenderView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    break;
                case 2:
                    mRenderView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    break;
                default:
                    // For example, a 1080x1920 screen gives a rate of 0.5625. A 1920x1080 video
                    // has a ratio of 1.78, which is above the rate, so the height is fixed. A
                    // 720x1280 video has a ratio of 0.5625, which is not above it, so the width is
                    // fixed.
                    mRenderView.setResizeMode((width * 1.0 / height) > rate ?  AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    break;
            }

        }

        private float getScreenWidthHeightRatio(){
            // Without a context, a square ratio of 1 is assumed.
            if(mContext == null ){
                return 1f;
            }
            WindowManager windowManager =
                    (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);
            // Width over height of the default display in pixels, so a portrait screen gives a
            // value below 1.
            float rate = (float)(metrics.widthPixels * 1.0 / metrics.heightPixels);
            return rate;
        }
        @Override
        public void onRenderedFirstFrame() {
            Log.d(TAG,"onRenderedFirstFrame");
            if(playerStateListener != null){
                // onStart fires when the first frame is drawn, not when prepare is called.
                playerStateListener.onStart();
            }
        }
    };
}
