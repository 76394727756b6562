/*
 * Records one SMS exchange: the command sent up, the reply body, a generation time and an info
 * type. It also holds the template used to parse the reply, the parsed JSON text and an int result
 * code. The class only holds these values; no parsing happens here.
 */
package com.valvalio.data;

/**
 * 短信信息
 * 
 */
public class SMSInfo {

    // 产品上行指令
    private String uplinkCommand;

    // 产品下行短信内容
    private String downlinkBody;

    // 短信生成时间
    private long generationTime;

    // 信息类型
    private int infoType = 1;

    // 解析所用模板, 解析结果(JSON) 及结果码
    private String template;
    /**
     * Holds the parse output as JSON text. It is null until set, and this class does not validate
     * its format.
     */
    private String resultData;
    /**
     * The result code defaults to 0 until set, so "never set" cannot be told apart from a code of
     * 0.
     */
    private int result;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getUplinkCommand() {
        return uplinkCommand;
    }

    public void setUplinkCommand(String uplinkCommand) {
        this.uplinkCommand = uplinkCommand;
    }

    public String getDownlinkBody() {
        return downlinkBody;
    }

    public void setDownlinkBody(String downlinkBody) {
        this.downlinkBody = downlinkBody;
    }

    public long getGenerationTime() {
        return generationTime;
    }

    /**
     * The time is stored exactly as given; its unit and its clock are up to the caller.
     */
    public void setGenerationTime(long generationTime) {
        this.generationTime = generationTime;
    }

    /**
     * Returns 1 unless setInfoType has been called, because the field starts at 1 rather than the
     * int default of 0.
     */
    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    @Override
    public String toString() {
        // The text leaves out template, resultData and result, so logs built from it do not show
        // the parse outcome.
        return "SMSInfo [uplinkCommand=" + uplinkCommand + ", downlinkBody=" + downlinkBody + ", generationTime=" + generationTime + ", infoType=" + infoType + "]";
    }

}
