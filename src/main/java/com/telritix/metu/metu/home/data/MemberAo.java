/*
 * Request fields on top of BaseAo's: a room id, page number and page size, and a user id.
 */
package com.telritix.metu.metu.home.data;

import com.telritix.metu.common.user.BaseAo;

public class MemberAo extends BaseAo {
    public String roomId;
    public Integer pageNo;
    public Integer pageSize;
    public String userId;
}
