/*
 * Callback that receives a Bitmap captured from a video frame.
 */
package io.agora.rtc.plugin.rawdata;

import android.graphics.Bitmap;

/**
 * 视频帧截屏回调
 */
public interface ICaptureBitmapCallback {
    public void onCaptured(Bitmap bitmap);
}
