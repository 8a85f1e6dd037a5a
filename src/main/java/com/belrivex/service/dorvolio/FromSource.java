/*
 * Integer codes for where a user action came from, plus getSourceName, which maps a code to the
 * label shown in the constants' trailing comments. Codes 0, 13 and 15 have no case of their own,
 * so they fall to the default label, along with any value outside 0 to 15.
 */
package com.belrivex.service.dorvolio;

public class FromSource {
    /**
     * Has no label case, so getSourceName(0) returns "Mine".
     */
    public static final int SOURCE_0 = 0;
    public static final int SOURCE_1 = 1;//FROM_REGISTER_FIRST
    public static final int SOURCE_2 = 2;//FROM_UNLOCK_MESSAGE
    public static final int SOURCE_3 = 3;//FROM_UNLOCK_VIDEO
    public static final int SOURCE_4 = 4;//FROM_UNLOCK_ANCHOR_PICTURE
    public static final int SOURCE_5 = 5;//FROM_UNLOCK_ANCHOR_VIDEO
    public static final int SOURCE_6 = 6;//FROM_IM_LINK
    public static final int SOURCE_7 = 7;//FROM_ROOBOT_LISTENER
    public static final int SOURCE_8 = 8;//FROM_SEND_MESSAGE
    public static final int SOURCE_9 = 9;//FROM_POPULAR
    public static final int SOURCE_10 = 10; //FROM_MESSAGE_LIMIT
    public static final int SOURCE_11 = 11; //FROM_LianMai_ING
    public static final int SOURCE_12 = 12; //From_Home_ReadAll
    /**
     * Has no trailing label and no case in getSourceName, so it is named "Mine".
     */
    public static final int SOURCE_13 = 13;
    public static final int SOURCE_14 = 14; //From_Gift
    public static final int SOURCE_15 = 15;

    /**
     * Example: getSourceName(14) returns "From_Gift", while getSourceName(13) and
     * getSourceName(99) both return "Mine".
     */
    public static String getSourceName(int source){
        switch (source){
            case  SOURCE_1:
                return "FROM_REGISTER_FIRST";
            case  SOURCE_2:
                return "FROM_UNLOCK_MESSAGE";
            case  SOURCE_3:
                return "FROM_UNLOCK_VIDEO";
            case  SOURCE_4:
                return "FROM_UNLOCK_ANCHOR_PICTURE";
            case  SOURCE_5:
                return "FROM_UNLOCK_ANCHOR_VIDEO";
            case  SOURCE_6:
                return "FROM_IM_LINK";
            case  SOURCE_7:
                return "FROM_ROOBOT_LISTENER";
            case  SOURCE_8:
                return "FROM_SEND_MESSAGE";
            case  SOURCE_9:
                return "FROM_POPULAR";
            case  SOURCE_10:
                return "FROM_MESSAGE_LIMIT";
            case  SOURCE_11:
                return "FROM_LianMai_ING";
            case  SOURCE_12:
                return "From_Home_ReadAll";
            case  SOURCE_14:
                return "From_Gift";
            default:
                return "Mine";

        }
    }
}
