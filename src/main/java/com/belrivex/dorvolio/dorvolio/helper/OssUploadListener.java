package com.belrivex.dorvolio.dorvolio.helper;

/**
 * oss上传回调
 */
public interface OssUploadListener {

    /**
     * upload success
     * @param objectKey 服务器文件
     * @param accessUrl 访问地址
     */
    void onUploadSuccess(String objectKey, String accessUrl);

    /**
     * 上传失败
     */
    void onUploadFailed(String objectKey, int errorCode, String msg);

}
