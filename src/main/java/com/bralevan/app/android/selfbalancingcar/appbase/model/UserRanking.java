package com.bralevan.app.android.selfbalancingcar.appbase.model;

/**
 * One row of a ranking list; it also carries the inherited response fields.
 */
public class UserRanking extends ResponseBaseModel {
    private long uid;
    private String username;
    private String carmodels;
    /**
     * Kept as the raw string received; no date parsing happens here.
     */
    private String addtime;
    private int state;
    /**
     * Plain int with no range check; values pass through unchanged.
     */
    private int range;

    public String getAddtime() {
        return addtime;
    }

    public String getCarmodels() {
        return carmodels;
    }

    public int getRange() {
        return range;
    }

    public int getState() {
        return state;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * @param addtime the addtime to set
     */
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    /**
     * @param carmodels the carmodels to set
     */
    public void setCarmodels(String carmodels) {
        this.carmodels = carmodels;
    }

    /**
     * @param range the range to set
     */
    public void setRange(int range) {
        this.range = range;
    }

    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }
}
