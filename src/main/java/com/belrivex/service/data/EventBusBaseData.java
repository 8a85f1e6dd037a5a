/*
 * Serializable carrier pairing a KEY string with a string-to-string map, alongside a catalogue of
 * static string values. Some of those values are numeric strings, such as "1" through "18"; others
 * equal their own field name. Static fields are not part of Java's serialized form, so only KEY
 * and map travel when an instance is serialized.
 */
package com.belrivex.service.data;

import java.io.Serializable;
import java.util.HashMap;

public class EventBusBaseData implements Serializable {

    /**
     * Starts null. HashMap and String are both serializable, so a populated map survives Java
     * serialization along with the object.
     */
    public HashMap<String, String> map;

    /**
     * Starts null until a caller assigns it.
     */
    public String KEY;

    /**
     * These fields are static but not final, so the compiler does not inline them and a
     * reassignment is seen by every reader in the process. All values in this class are distinct;
     * a new field should not reuse an existing value, or two fields could no longer be told apart
     * by value.
     */
    public static String LINKEVENT2008 = "1";

    public static String getVip = "getVip";

    public static String IMNUMCHANGE = "2";

    public static String RobotLinkInsertMessage = "3";

    public static String RejectedForLianM2006 = "4";

    public static String AccountBalanceInsufficient = "5";

    public static String ExitChannelMessage2005 = "6";

    public static String payMentActivityEvent = "payMentActivityEvent";

    public static String showAnchorPopularGuide = "showAnchorPopularGuide";

    public static String paySwitch = "paySwitch";

    public static String AccountBalanceChanged = "7";

    public static String StartLiveActivity = "8";

    public static String SpecialEffectGift = "9";

    public static String closeVipActivity = "10";

    public static String bindPhone = "11";

    public static String anchorStatusUpdate = "12";

    //刷新房间列表
    public static String roomListUpdate = "13";

    public static String RobotStateUpDate = "14";

    //摄像头权限未开启
    public static String CameraPermission = "15";

    public static String signSuccess = "16";

    public static String goRecommend = "17";

    public static String goMatchStab = "goMatchStab";

    public static String getMatchCard = "getMatchCard";

    public static String getBeanChange = "18";

    public static String requestLinkRefreshState = "requestLinkRefreshState";

    public static String refreshFreeLinkState = "refreshFreeLinkState";

    public static String goRecommend2 = "goRecommend2";

    public static String clickVideo = "39";
    //活动页面，领取按钮
    public static String clickBaoNum = "44";

    //跳回matchStab到会话页面
    public static String goIMList = "goIMList";

    public static String goFriendList = "33";

    //从匹配前引导页点击进入我的页面
    public static String goMineFragmentWithGuide = "goMineFragmentWithGuide";

    public static String jumpToMineFragmentWithGuide = "jumpToMineFragmentWithGuide";
    //VIP 的banner显示出来了..
    public static String showSVIPBanner = "showSVIPBanner";

    public static String iv_bottom_guide = "iv_bottom_guide";



    //显示私聊是否本次匹配底部提示..
    public static String guideviewback_show = "guideviewback_show";



    //被举报后退出首页到登录页断开融云连接
    public static String ReprotEvent = "ReprotEvent";

    //刷新主播的会话列表..
    public static String RongIMListRefresh = "41";

    //去流行fragment 页面.
    public static String goPopularFragment = "42";

    //视频的位置设置当前item
    public static String videoPlayerSetCurrentItem = "35";


    //首页跳主播回调到匹配页面去显示..
    public static String ViewPage0  = "ViewPage0";

    //关闭首页以外的activity
    public static String CloseAllUnHomeActivity  = "24";


    /**
     * Numeric values that match the digits in their own field names.
     */
    public static String message2019 = "2019";
    public static String message2020 = "2020";

}
