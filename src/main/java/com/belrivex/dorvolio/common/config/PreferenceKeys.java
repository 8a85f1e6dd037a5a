/*
 * Holds string key values in public static fields, so other code can name each key through a field
 * instead of repeating the literal. The stored string is the value, not the field name, so
 * changing a value turns it into a different key, and anything saved under the old value is no
 * longer matched. The fields are not final, so any code can reassign a key at runtime, and every
 * reader then sees the new value.
 */
package com.belrivex.dorvolio.common.config;

public class PreferenceKeys {

    public static String campaignKey = "campaign";
    public static String channel = "channel";
    /**
     * The value is spelled differently from the field name; code uses the value, so it has to stay
     * exactly as written to keep matching the same key.
     */
    public static String hadOneFreeChatKey = "hadOneFreeCaht";
    public static String deviceIdKey = "device_id";
    public static String hadClickIvBoxKey = "hadClickIVBox";

    public static String buyVipTimeKey = "buyVipTime";

    public static String hadClickVideoStateKey = "hadClickVideoState";
    public static String listLanguageKey = "listLanguage";
    public static String listLanguageAcronymKey = "listLanguageAcronym";

    public static String showHomeTabKey = "showHomeTab";
    /**
     * This value is all lower case, unlike the camel-case field name; lookups are by exact string,
     * so the case matters.
     */
    public static String usActivityBuyFreeVipKey = "usactivitybuyfreevip";

    public static String hadClickVideoState2Key = "hadClickVideoState2";
    public static String hadClickDownWafaKey = "hadClickDownWafa";

    public static String isBackUserKey = "isBackUser";
    public static String firstIntoMatchKey = "firstIntoMatch";
    public static String getWafaRewardFromHttpKey = "getWafaRewardFromHttp";

    public static String everyDayShowWafaDialogKey = "everyDayShowWafaDialog";

    public static String everyDayShowRandomDayKey = "everyDayShowRandomDay";
    public static String everyDayShowRandomPopularTimeKey = "everyDayShowRandomPopularTime";

    /**
     * 安装APP时候的时间
     */
    public static String appInstallTimeKey = "appInstallTime";

    public static String everyDayGoIMListKey = "everyDayGoIMList";


    public static String vipActivityShowDialogKey = "VipActivityShowDialog";
    public static String showMatchCardDialogKey = "showMatchCardDialog";

    public static String showSvipDialogEveryDayKey = "showSvipDialogEveryDay";

    public static String svipGuideViewKey = "svipGuideView";

    public static String showSlideGuideViewKey = "showSlideGuideView";

    public static String showStatusGuideViewKey = "showStatusGuideView";

    public static String firstShowSvipDialogDateKey = "FirstShowSvipDialogDate";

    /**
     * These values are upper case, unlike most keys here, and they must be used exactly as
     * written.
     */
    public static String inApplicationKey = "INAPPLICATION";

    public static String systemMessageKey = "SYSTEMMESSAGE";

    public static String homeGuideKey = "HOMEGUIDE";

    public static String vipStartTimeKey = "VIPSTARTTIME";

    public static String baoVipStartTimeKey = "BaoVIPSTARTTIME";


    public static String message999Key = "MESSAGE999";

    // 谷歌广告id
    public static String googleAdIdKey = "googleAdId";

    public static String firstPayDialogKey = "firstPayDialog";


    public static String firstPayStrKey = "firstPayStr";

    /**
     * The value does not follow the field name, since it repeats "Send"; code sees only the value.
     */
    public static String sendSystemMessageKey = "sendSendSystemMessage";

    public static String hadClickGoGpKey = "hadClickGoGp";
    public static String hadOpenGoGpDataKey="hadOpenGoGpData";

    public static String hadOpenMainActivityFirstKey="hadOpenMainActivityFirst";

    public static String needShowChooseGirlLikeKey = "needShowChooseGirlLike";

    public static String linkNumKey="linkNum";
    public static String showGoldDialogKey = "showGoldDialog";
    public static String localBuyVipKey = "localBuyVip";

    public static String gpdataInAppKey = "gpdataInApp";
    public static String gpdataSubKey = "gpdataSub";

    public static String reportUserIdListKey = "reportUserIdList";
    public static String reportVsIdListKey = "reportVsIdList";
    public static String blockVsListKey = "blockVsList";


}
