/*
 * Maps a robot type code string from "0" to "3" to a letter, either with a trailing underscore or
 * without one. The current type is kept in a shared static field that the getCurrent methods read
 * at call time.
 */
package com.belrivex.service.rongim;

public class RobotTypes {
    /**
     * Nothing in this class assigns it. While it is null, both getCurrent methods return an empty
     * string.
     */
    public static String robotType;
    public static String extendType;


    public static String getCurrentRobotTypePrefix() {
        return getRobotTypePrefix(robotType);
    }

    /**
     * Example: "2" gives "C_", while "7" gives "other_7" with no underscore added, the same result
     * getRobotTypeCode gives.
     */
    public static String getRobotTypePrefix(String type) {
        if (type == null) return  "";
        String res;
        switch (type) {
            case "0":
                res = "A_";
                break;
            case "1":
                res = "B_";
                break;
            case "2":
                res = "C_";
                break;
            case "3":
                res = "D_";
                break;
            default:
                res = "other_" + type;
                break;
        }
        return res;
    }

    public static String getRobotTypeCode(String type) {
        if (type == null) return  "";
        String res;
        switch (type) {
            case "0":
                res = "A";
                break;
            case "1":
                res = "B";
                break;
            case "2":
                res = "C";
                break;
            case "3":
                res = "D";
                break;
            default:
                res = "other_" + type;
                break;
        }
        return res;
    }

    public static String getCurrentRobotTypeCode() {
        return getRobotTypeCode(robotType);
    }


}
