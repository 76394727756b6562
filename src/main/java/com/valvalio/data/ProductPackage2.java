package com.valvalio.data;

import java.io.Serializable;
import java.util.List;

/**
 * A package of products (ProductInfo2) with its titles. packageType 2 is the bolt-on package. It
 * is cached through Java serialization, so its fields must stay Serializable.
 */
public class ProductPackage2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private String topTitle;
    private String bottomTitle;
    private String packageName;
    private String packageDesc;
    private int packageType;
    private List<ProductInfo2> productList;

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public List<ProductInfo2> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductInfo2> productList) {
        this.productList = productList;
    }
}
