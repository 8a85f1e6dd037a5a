/*
 * Implements IOssService by handing both video and image uploads to the shared OssUploadHelper
 * instance, adapting its listener to the caller's UploadCallback. The adapter drops the object key
 * and pairs each outcome with the local file path, which lets a caller with several uploads
 * running tell the replies apart.
 */
package mahal.com.oss.api;

import com.belrivex.dorvolio.dorvolio.helper.OssUploadHelper;
import com.belrivex.dorvolio.dorvolio.helper.OssUploadListener;
import com.belrivex.service.oss.IOssService;
import com.belrivex.service.oss.UploadCallback;

/**
 * IOssService through OssUploadHelper (upload token from the server, then the upload): the
 * callback gets the file's URL with the local path it was uploaded from.
 */
public class OssServiceImp implements IOssService {

    @Override
    public void upLoadVideo(String filePath, UploadCallback callback) {
        OssUploadHelper.getInstance().uploadHeadVideo(filePath, listener(filePath, callback));
    }

    @Override
    public void upLoadImage(String filePath, UploadCallback callback) {
        OssUploadHelper.getInstance().uploadHeadImage(filePath, listener(filePath, callback));
    }

    /**
     * Builds the bridge listener. A null callback is allowed, and both outcomes are then ignored.
     */
    private static OssUploadListener listener(final String filePath, final UploadCallback callback) {
        return new OssUploadListener() {
            @Override
            public void onUploadSuccess(String objectKey, String accessUrl) {
                if (callback != null) {
                    // The argument order differs from the failure case: the URL comes first, then
                    // the local path.
                    callback.onUploadSuccess(accessUrl, filePath);
                }
            }

            @Override
            public void onUploadFailed(String objectKey, int errorCode, String msg) {
                if (callback != null) {
                    callback.onUploadFailed(filePath, errorCode, msg);
                }
            }
        };
    }
}
