/*
 * Groups several ProductInfo entries under one gift package with an int id, a name, a description
 * and a remark. The list is held by reference, so whoever builds it and whoever reads it share the
 * same list object.
 */
package com.valvalio.data;

import java.util.List;

/**
 * 产品礼包实体类
 * 
 */
public class ProductPackage {

    // 产品包ID
    private int productPackageId;

    // 产品包名称
    private String productPackageName;

    // 产品包描述
    private String productPackageDesc;

    // 产品包备注
    private String productPackageRemark;

    // 产品包内容
    private List<ProductInfo> productPackageList;

    /**
     * The id is an int defaulting to 0, so an id that was never set cannot be told apart from an
     * id of 0.
     */
    public int getProductPackageId() {
        return productPackageId;
    }

    public void setProductPackageId(int productPackageId) {
        this.productPackageId = productPackageId;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this
     * package's contents. The result is null until the setter has been called.
     */
    public List<ProductInfo> getProductPackageList() {
        return productPackageList;
    }

    /**
     * Stores the caller's list reference without copying it or checking for null.
     */
    public void setProductPackageList(List<ProductInfo> productPackageList) {
        this.productPackageList = productPackageList;
    }

    public String getProductPackageName() {
        return productPackageName;
    }

    public void setProductPackageName(String productPackageName) {
        this.productPackageName = productPackageName;
    }

    public String getProductPackageDesc() {
        return productPackageDesc;
    }

    public void setProductPackageDesc(String productPackageDesc) {
        this.productPackageDesc = productPackageDesc;
    }

    public String getProductPackageRemark() {
        return productPackageRemark;
    }

    public void setProductPackageRemark(String productPackageRemark) {
        this.productPackageRemark = productPackageRemark;
    }

}
