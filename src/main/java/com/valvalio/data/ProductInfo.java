/*
 * Describes one product offer as string fields: id, name, price, command, the voice, message and
 * data packs it includes, its range, its effective terms and how it is ordered. ProductPackage
 * groups instances of this class into a list. The accessors store and return exactly what they are
 * given.
 */
package com.valvalio.data;

/**
 * 产品实体类
 * 
 */
public class ProductInfo {
    // 产品ID
    private String productId;

    // 产品名称
    private String productName;

    // 产品价格
    private String productPrice;

    // 指令
    private String productCommand;

    // 语音包
    private String productPackageVoice;

    // 短信包
    private String productPackageSMS;

    // 流量包
    private String productPackageData;

    // 使用范围
    private String productRange;

    // 生效
    private String productEffective;

    // 办理
    private String productTransact;

    /**
     * Every field is a String that starts as null, so a field that was never set reads back as
     * null. No setter checks or trims its input.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    /**
     * The price is text, so sorting or summing prices needs parsing first, and a value such as
     * "10" is kept as given.
     */
    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCommand() {
        return productCommand;
    }

    public void setProductCommand(String productCommand) {
        this.productCommand = productCommand;
    }

    public String getProductPackageVoice() {
        return productPackageVoice;
    }

    /**
     * The voice, message and data packs each sit in their own field. A product without one of them
     * simply leaves that field null.
     */
    public void setProductPackageVoice(String productPackageVoice) {
        this.productPackageVoice = productPackageVoice;
    }

    public String getProductPackageSMS() {
        return productPackageSMS;
    }

    public void setProductPackageSMS(String productPackageSMS) {
        this.productPackageSMS = productPackageSMS;
    }

    public String getProductPackageData() {
        return productPackageData;
    }

    public void setProductPackageData(String productPackageData) {
        this.productPackageData = productPackageData;
    }

    public String getProductRange() {
        return productRange;
    }

    public void setProductRange(String productRange) {
        this.productRange = productRange;
    }

    public String getProductEffective() {
        return productEffective;
    }

    public void setProductEffective(String productEffective) {
        this.productEffective = productEffective;
    }

    public String getProductTransact() {
        return productTransact;
    }

    public void setProductTransact(String productTransact) {
        this.productTransact = productTransact;
    }

}
