/*
 * Paged query object extending BaseAo with user, room, language, paging and querySign fields, plus
 * two boolean flags that have defaults.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.dorvolio.common.user.BaseAo;

public class DorvolioMemberAo extends BaseAo {
    public String userId;//用户id
    public String roomId;//房间id
    public Integer pageNo;
    public Integer pageSize;
    public String lang;//系统语言
    public Integer querySign;
    public boolean abandonRobotFlag = true;
    /**
     * Computed at construction from the pay service's switch, so it is true whenever payments are
     * switched off.
     */
    public boolean underReview = !ServiceLocator.getService(IPayService.class).isPaySwitch();
}
