/*
 * Carries one application's data-usage figures, identifier and name as private fields reached only
 * through plain getters and setters; nothing is computed, checked or shared between instances.
 */
package com.valvalio.data;

public class UserAppDataInfo {
    /**
     * 用户本月各应用已使用的流量
     */
    private float userAppDataUsed;
    /**
     * 用户各应用每天可用流量
     */
    private float userAppDataDay;
    /**
     * 用户各应用月可用流量
    */
    private float userAppDataMonth;
    /**
     * 用户各应用的应用标识
     */
    private String userAppId;
    /**
     * 用户各应用的应用名称
     */
    private String userAppName;

    /**
     * Returns null until setUserAppId is called, since the string fields have no initial value.
     */
    public String getUserAppId() {
        return userAppId;
    }

    public void setUserAppId(String userAppId) {
        this.userAppId = userAppId;
    }

    public String getUserAppName() {
        return userAppName;
    }

    public void setUserAppName(String userAppName) {
        this.userAppName = userAppName;
    }

    /**
     * The three float figures start at 0.0 and are independent; none is derived from another.
     */
    public float getUserAppDataUsed() {
        return userAppDataUsed;
    }

    /**
     * Stores the value as given, so negative or NaN values are kept unchanged.
     */
    public void setUserAppDataUsed(float userAppDataUsed) {
        this.userAppDataUsed = userAppDataUsed;
    }

    public float getUserAppDataDay() {
        return userAppDataDay;
    }

    public void setUserAppDataDay(float userAppDataDay) {
        this.userAppDataDay = userAppDataDay;
    }

    public float getUserAppDataMonth() {
        return userAppDataMonth;
    }

    public void setUserAppDataMonth(float userAppDataMonth) {
        this.userAppDataMonth = userAppDataMonth;
    }
}
