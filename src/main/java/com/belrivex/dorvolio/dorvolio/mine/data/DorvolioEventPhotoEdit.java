package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

import java.util.List;

/**
 * Carries the album and secret picture lists in one request.
 */
public class DorvolioEventPhotoEdit extends BaseAo {


    public List<DorvolioSecretPicBean> albums;

    public List<DorvolioSecretPicBean> secrets;

}
