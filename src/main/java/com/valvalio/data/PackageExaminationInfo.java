/*
 * Holds one month's package usage check as plain text fields: the result, plus a real and an
 * offset value for each of calls, messages and data. The getters and setters only store and return
 * values, with no parsing or checks.
 */
package com.valvalio.data;

/**
 * 套餐 考核 信息
 * 
 */
public class PackageExaminationInfo {

    //年月
    private String month;
    //套餐内结果 
    private String examinationResult;
    // 通话
    private String realVoice;

    /**
     * Paired with realVoice. It is kept as a String, so any arithmetic between the real and offset
     * values needs parsing by the caller.
     */
    private String offsetVoice;

    // 信息条数
    private String realSMS;

    /**
     * Paired with realSMS and stored as text in the same way.
     */
    private String offsetSMS;

    // 流量
    private String realData;

    /**
     * Paired with realData. It is null until set.
     */
    private String offsetData;
    
    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getExaminationResult() {
        return examinationResult;
    }

    public void setExaminationResult(String examinationResult) {
        this.examinationResult = examinationResult;
    }

    public String getRealVoice() {
        return realVoice;
    }

    public void setRealVoice(String realVoice) {
        this.realVoice = realVoice;
    }

    public String getOffsetVoice() {
        return offsetVoice;
    }

    public void setOffsetVoice(String offsetVoice) {
        this.offsetVoice = offsetVoice;
    }

    public String getRealSMS() {
        return realSMS;
    }

    public void setRealSMS(String realSMS) {
        this.realSMS = realSMS;
    }

    public String getOffsetSMS() {
        return offsetSMS;
    }

    public void setOffsetSMS(String offsetSMS) {
        this.offsetSMS = offsetSMS;
    }

    public String getRealData() {
        return realData;
    }

    public void setRealData(String realData) {
        this.realData = realData;
    }

    public String getOffsetData() {
        return offsetData;
    }

    public void setOffsetData(String offsetData) {
        this.offsetData = offsetData;
    }

    
    
    
}
