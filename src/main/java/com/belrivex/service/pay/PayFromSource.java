/*
 * Shared process-wide state recording where a payment started, plus a set of fixed source labels.
 */
package com.belrivex.service.pay;

public class PayFromSource {
    /**
     * Mutable statics that start as empty strings rather than null. Every reader sees the last
     * value written anywhere in the process.
     */
    public static String payFrom = "";
    public static String robotUid = "";
    public static String robotNickName = "";

    /**
     * Unlike the fields above, these are final, so they are compile-time constants inlined into
     * callers and cannot be reassigned. Their values are all distinct from one another.
     */
    public static final  String FROM_ROOM_LIST_FRAGMENT_FROM_TV_DISCOVER = "FromRoomListFragmentFromTvDiscover";
    public static final  String FROM_ROOM_LIST_FRAGMENT_FROM_TLIVE_ACTIVITY = "FromRoomListFragmentFromTLiveActivity";
    public static final  String FROM_NEW_ROOM_LIST_ADAPTER_VIDEO_TO_PIC = "FromNewRoomListAdapter_VediotoPic";
    public static final String FROM_NEW_ROOM_LIST_ADAPTER_CLICK_MCARD_VIEW = "FromNewRoomListAdapter_ClickmCardView";
    public static final  String FORM_MATCH_PREVIEW = "Form_MatchPreview";
    public static final String FROM_IM_FRAGMENT_BUY_COINS = "FromIMFragment_Buy_Coins";
    public static final String FROM_MINE_FRAGMENT_BUY_COINS = "FromMineFragment_Buy_Coins";
    public static final  String FROM_IM_ACTIVITY_SEND_MESSAGE = "FromIMActivity_SendMessage";
    public static final  String FROM_IM_ACTIVITY_SEND_GIFT = "FromIMActivity_SendGift";
    public static final  String FROM_UNLOCK_PRIVATE_IMAGE_VIDEO = "From_Unlock_PrivateImageVideo";
    public static final  String FROM_MEMBERSHIP_CENTER = "From_Membership_Center";

    public static final String FROM_VIP_CLUB_ACTIVITY = "FromVipClubActivity";
}
