package com.belrivex.db.manager;

/**
 * One row of ROBOT_LINK_BEAN: how many times a robot uid has been linked (see RobotLinkManager).
 */
public class RobotLinkBean {
    private Long id;
    private String uid;
    private int num;

    public RobotLinkBean(Long id, String uid, int num) {
        this.id = id;
        this.uid = uid;
        this.num = num;
    }

    public RobotLinkBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getNum() {
        return this.num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
