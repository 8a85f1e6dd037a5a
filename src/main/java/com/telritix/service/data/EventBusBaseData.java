/*
 * A serializable event payload: KEY names the event kind, such as one of the constants below, and
 * map carries string extras.
 */
package com.telritix.service.data;

import java.io.Serializable;
import java.util.HashMap;

public class EventBusBaseData implements Serializable {

    //这里是一个标志KEY 不可以不填写,留作EventBus的第一参数
    public String KEY;

    public static String LINKEVENT = "1";

    public static String IMNUMCHANGE = "2";

    public static String RobotLinkInsertMessage = "3";

    public HashMap<String,String> map;
}
