/*
 * Both methods report the local path, but success passes it second, after the url.
 */
package com.belrivex.service.oss;

public interface UploadCallback {

    void onUploadFailed(String path, int errorCode, String errorMsg);

    void onUploadSuccess(String url, String path);
}
