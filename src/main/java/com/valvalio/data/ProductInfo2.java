/*
 * Serializable product record that can be passed or stored as a whole. It carries text fields for
 * the offer's terms, such as volume, period, hours, charge type, brands and disclaimer, plus two
 * int fields: the product type and the order channel. It differs from ProductInfo by adding a
 * target number and a channel choice. The methods are plain accessors with no validation.
 */
package com.valvalio.data;

import java.io.Serializable;

public class ProductInfo2 implements Serializable {

    /**
     * The fixed serialVersionUID lets serialized data written before compatible field changes
     * still load. Fields missing from the stream take their defaults: null for Strings and 0 for
     * ints.
     */
    private static final long serialVersionUID = 1L;
    // 产品ID
    private String productId;

    // 产品名称
    private String productName;

    // 产品价格
    private String productPrice;

    // 产品额度
    private String productVolume;

    // 指令
    private String productCommand;

    // 使用范围
    private String productRange;

    // 生效周期
    private String effectivePeriod;

    // 生效时间
    private String effectiveHours;

    // 计费方式
    private String chargeType;

    // 立即生效
    private String immediateEffect;

    // 业务品牌
    private String brands;

    // 免责条款
    private String disclaimer;

    // 产品类型
    private int productType;

    // 目标号码
    private String targetNum;

    // 订购渠道: 0 短信, 1 服务器
    private int orderChannel;

    /**
     * By the field comment, 0 means SMS and 1 means server. Because 0 is also the int default, an
     * object whose channel was never set reads as SMS.
     */
    public int getOrderChannel() {
        return orderChannel;
    }

    /**
     * Any int is accepted, including values other than 0 and 1. Callers that branch on this value
     * have to decide how to handle those other values.
     */
    public void setOrderChannel(int orderChannel) {
        this.orderChannel = orderChannel;
    }

    // getter and setter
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

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductVolume() {
        return productVolume;
    }

    public void setProductVolume(String productVolume) {
        this.productVolume = productVolume;
    }

    public String getProductCommand() {
        return productCommand;
    }

    public void setProductCommand(String productCommand) {
        this.productCommand = productCommand;
    }

    public String getProductRange() {
        return productRange;
    }

    public void setProductRange(String productRange) {
        this.productRange = productRange;
    }

    public String getEffectivePeriod() {
        return effectivePeriod;
    }

    public void setEffectivePeriod(String effectivePeriod) {
        this.effectivePeriod = effectivePeriod;
    }

    public String getEffectiveHours() {
        return effectiveHours;
    }

    public void setEffectiveHours(String effectiveHours) {
        this.effectiveHours = effectiveHours;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getImmediateEffect() {
        return immediateEffect;
    }

    public void setImmediateEffect(String immediateEffect) {
        this.immediateEffect = immediateEffect;
    }

    public String getBrands() {
        return brands;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    /**
     * The product type is an int defaulting to 0. Its meaning is not defined within this class.
     */
    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getTargetNum() {
        return targetNum;
    }

    /**
     * The target number is stored as text, so leading zeros or a plus sign are kept as given.
     */
    public void setTargetNum(String targetNum) {
        this.targetNum = targetNum;
    }

}
