package com.belrivex.dorvolio.common.user;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The user as the server returns it. id is the numeric account id (used as uid/vsId), userId the
 * string id; birthday is yyyy-MM-dd.
 */
public class UserInfoBean implements Serializable {

    public static final int ROLE_ANCHOR = 1;
    public static final int ROLE_FAMILY = 2;

    public long id;
    public String userId;
    public String appId;
    public String nickname;
    public String headImg;
    public int sex;
    public String birthday;
    public String extendInfo;
    public String lang;
    public int level;
    public long gold;
    public int vipStatus;
    public int payStatus;
    public int role;
    public String mobile;
    public String source;
    public int isRegister;
    public String privateVideoUrl;
    public String privatePhotoUrl;
    /** The age as the server sends it for other users, who come without a birthday. */
    public String age;

    public boolean isVip() {
        return vipStatus == 1;
    }

    public boolean isAnchor() {
        return role == ROLE_ANCHOR;
    }

    public boolean isFamily() {
        return role == ROLE_FAMILY;
    }

    /**
     * Whole years since the birthday, as a decimal string; without a birthday the age the server
     * sent, else "0"; "0" too when the birthday is unreadable.
     */
    public String getAge() {
        if (TextUtils.isEmpty(birthday)) {
            return TextUtils.isEmpty(age) ? "0" : age;
        }
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
                years--;
            }
            return String.valueOf(Math.max(years, 0));
        } catch (ParseException e) {
            return "0";
        }
    }
}
