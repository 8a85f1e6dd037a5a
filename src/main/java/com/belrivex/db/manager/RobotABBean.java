package com.belrivex.db.manager;

/**
 * One row of ROBOT_ABBEAN: a robot uid that is in the A/B set (see RobotABManager).
 */
public class RobotABBean {
    private Long id;
    private String uid;

    public RobotABBean(Long id, String uid) {
        this.id = id;
        this.uid = uid;
    }

    public RobotABBean() {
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
}
