/*
 * Upload operations for a local file path, resolved through ServiceLocator. Both methods return
 * void, so outcomes come only through UploadCallback.
 */
package com.belrivex.service.oss;

import com.belrivex.service.locator.ServiceImplName;
import com.belrivex.service.locator.ServiceLocator;

import java.io.Serializable;

@ServiceImplName(ServiceLocator.ossServiceClass)
public interface IOssService extends Serializable {
    void upLoadVideo(String filePath, UploadCallback callback);

    void upLoadImage(String filePath, UploadCallback callback);
}
