// Stand-in for the maker's object-storage upload SDK (not available): the result of one upload.
package com.quvideo.mobile.component.oss.listener;

public interface OssUploadCallback {

    void onUploadSuccess(String objectKey, String accessUrl);

    void onUploadFailed(String objectKey, int errorCode, String msg);

    void onUploadProgress(String objectKey, int progress);
}
