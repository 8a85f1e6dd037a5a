package com.telritix.metu.metu.mine.data;

import com.telritix.metu.common.user.BaseAo;

import java.util.List;

/**
 * Carries the album and secret picture lists in one request.
 */
public class EventPhotoEdit extends BaseAo {


    public List<SecretPicBean> albums;

    public List<SecretPicBean> secrets;

}
