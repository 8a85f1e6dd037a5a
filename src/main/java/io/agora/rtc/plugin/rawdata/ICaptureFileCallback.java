/*
 * Callback that receives the file path of a saved screen capture.
 */
package io.agora.rtc.plugin.rawdata;

/**
 * 文件截屏回调
 */
public interface ICaptureFileCallback {
    public void onCaptured(String filePath);
}
