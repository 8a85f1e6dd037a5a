/*
 * Field holder extending BaseAo that carries a list of strings plus userId, description and
 * covers.
 */
package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

import java.util.List;

public class UpAnchorInfoAo extends BaseAo {

    public List<String> mLists;

    public String userId;

    public String description;

    public String covers;
}
