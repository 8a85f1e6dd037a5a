package com.belrivex.dorvolio.common.user;

import java.io.Serializable;

/**
 * User level: the grade, the next grade (empty at the top) and the experience towards it.
 */
public class UserLevelBean implements Serializable {

    public int grade;

    public String nextGrade;

    public int curExp;

    public int upgradeExp;
}
