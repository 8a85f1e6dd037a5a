/*
 * Holds the two string action names used for room back and room close events.
 */
package com.belrivex.dorvolio.dorvolio.start;

/** 房间返回和关闭事件 **/
public class HayaRoomActions {
    public static final String ROOM_BACK_ACTION = "ACTION_HAYA_ROOM_BACK";
    public static final String ROOM_CLOSE_ACTION = "ACTION_HAYA_ROOM_CLOSE";
}
