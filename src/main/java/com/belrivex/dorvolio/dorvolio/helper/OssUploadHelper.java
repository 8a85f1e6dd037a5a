/*
 * Uploads a user's head image or head video to object storage in two steps. requestTokenAndUpload
 * signs a request with the native signer and asks MineApi for a temporary storage token. On
 * success, startOssUpload gives that token, the local path and the file name to OssUploadClient.
 * The caller's OssUploadListener hears from both steps: a token error becomes onUploadFailed with
 * an empty object key, upload success or failure is passed on as is, and progress is only logged.
 * The signer is created lazily and kept in a static field shared by all calls.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import com.quvideo.mobile.component.oss.OssUploadConfig;
import com.quvideo.xiaoying.jni.XYSignJni;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioDateUOssTokenAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioOssToken;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.dynamicload.framework.context.AppContextHolder;

/**
 * oss上传辅助类
 */
public class OssUploadHelper {

    /**
     * Created on the first signRequest call and reused for every later request.
     */
    private static XYSignJni signer;
    public  static String TAG = "DorvolioOSSHelper";

    public static OssUploadHelper instance;

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls get the
     * same object.
     */
    public static OssUploadHelper getInstance() {
        synchronized (OssUploadHelper.class) {
            if(null == instance){
                instance = new OssUploadHelper();
            }
            return instance;
        }
    }


    /**
     * 上传头像文件
     */
    public void uploadHeadImage(String filePath , OssUploadListener ossUploadListener) {

        // The name is prefix, user id and current millis with no separator. For example, user id
        // 42 at millis 1000 gives headimg_421000.jpg, and the changing timestamp keeps repeated
        // uploads from sharing a name.
        String fileName =
                "headimg_" + UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId + System.currentTimeMillis() + ".jpg";
        requestTokenAndUpload(AppConfig.getOssProductId(), fileName , filePath, ossUploadListener);
    }

    /**
     * 上传头像视频
     */
    public void uploadHeadVideo(String filePath, OssUploadListener ossUploadListener) {
        // Same flow as the image upload, but with a headvideo_ prefix and an .mp4 name.
        String fileName =
                "headvideo_" + UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId + System.currentTimeMillis() + ".mp4";
        requestTokenAndUpload(AppConfig.getOssBucket(), fileName , filePath , ossUploadListener);
    }

    /**
     * 申请TOKEN并上传文件
     */
    private void requestTokenAndUpload(String productId, String fileName , String filePath , final OssUploadListener ossUploadListener) {
        DorvolioDateUOssTokenAo dorvolioDateUOssTokenAo = new DorvolioDateUOssTokenAo();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String appKey = "YOUR_APP_KEY";
        String urlPath = "api/rest/oss/base/upload";
        // One timestamp string goes into both the signature and the request field, so both must
        // come from this single value.
        final String sign = signRequest(appKey, urlPath, timeStamp);

        dorvolioDateUOssTokenAo.timestamp = timeStamp;
        dorvolioDateUOssTokenAo.productId = productId;
        dorvolioDateUOssTokenAo.sign = sign;
        dorvolioDateUOssTokenAo.fileName = fileName;
        // The storage flag is sent as the string "false", not as a boolean.
        dorvolioDateUOssTokenAo.privatelyStore = String.valueOf(false);
        dorvolioDateUOssTokenAo.appKey = appKey;

        MineApi.requestOssToken(dorvolioDateUOssTokenAo, new RetrofitCallback<DorvolioOssToken>() {
            @Override
            public void onSuccess(DorvolioOssToken dorvolioOssToken) {
                // A null token ends the flow quietly: the listener gets neither success nor
                // failure.
                if (dorvolioOssToken != null) {
                    // Copies the server fields into the library token by position, so this order
                    // must match the OssToken constructor's parameters.
                    OssUploadConfig.OssToken tokenInfo = new OssUploadConfig.OssToken(
                            dorvolioOssToken.ossType,
                            dorvolioOssToken.expirySeconds,
                            dorvolioOssToken.accessKey,
                            dorvolioOssToken.accessSecret,
                            dorvolioOssToken.securityToken,
                            dorvolioOssToken.uploadHost,
                            dorvolioOssToken.filePath,
                            dorvolioOssToken.region,
                            dorvolioOssToken.bucket,
                            dorvolioOssToken.accessUrl
                    );
                    startOssUpload(tokenInfo , fileName , filePath , ossUploadListener);
                }
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                if(ossUploadListener != null){
                    // No object exists yet at the token stage, so an empty key is passed with the
                    // server's code and message.
                    ossUploadListener.onUploadFailed("" , i, s);
                }
            }
        });
    }


    /**
     * 开始上传
     */
    private void startOssUpload(OssUploadConfig.OssToken tokenInfo, final String fileName , final String filePath ,final OssUploadListener ossUploadListener) {

        // Adapts the library callback to OssUploadListener, which has no progress method.
        com.quvideo.mobile.component.oss.listener.OssUploadCallback listener = new com.quvideo.mobile.component.oss.listener.OssUploadCallback() {
            /**
             * upload success
             * @param objectKey 服务器文件
             * @param accessUrl 访问地址
             */
            @Override
            public void onUploadSuccess(String objectKey, String accessUrl) {
                if(ossUploadListener != null){
                    ossUploadListener.onUploadSuccess(objectKey, accessUrl);
                }
                Logger.logWithTag(TAG, "success   " + accessUrl);
            }

            /**
             * upload fail
             * @param objectKey 服务器文件
             * @param errorCode 错误码
             * @param msg 出错说明
             */
            @Override
            public void onUploadFailed(String objectKey, int errorCode, String msg) {
                if(ossUploadListener != null){
                    ossUploadListener.onUploadFailed(objectKey, errorCode, msg);
                }
                Logger.logWithTag(TAG, "onUploadFailed   " + msg);
            }

            /**
             * upload progress
             * @param objectKey 服务器文件
             * @param progress 上传进度
             */
            @Override
            public void onUploadProgress(String objectKey, int progress) {
                Logger.logWithTag(TAG, "onUploadProgress   " + progress);
            }
        };

        // The file name is passed both as the first argument to upload and as the config's
        // fileName.
        com.quvideo.mobile.component.oss.OssUploadClient.upload(fileName, new OssUploadConfig.Builder()
                .localFilePath(filePath)
                .fileName(fileName)
                .ossToken(tokenInfo)
                .uploadListener(listener)
                .build());
    }




    /**
     * 生成接口请求签名
     */
    private static String signRequest(String appKey, String path, String timestamp) {
        // Adds a leading slash, so "api/rest/oss/base/upload" is signed as
        // "/api/rest/oss/base/upload".
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (signer == null) {
            signer = new XYSignJni();
        }
        // Always signs as a POST, whatever the real call uses.
        return signer.getReqSign(appKey, "POST", null, path, timestamp);
    }
}
