/*
 * BaseAo subclass wrapping a list of GetUserAo entries; the list is null until assigned.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import com.belrivex.dorvolio.common.user.BaseAo;

import java.util.List;

public class GetUserOnlineStatusAo extends BaseAo {
    public List<GetUserAo> users;
}
