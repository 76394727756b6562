/*
 * Holds a parse rule's settings: a result type, a grouping-merge setting and a list of regexp
 * rules, read and written only through plain getters and setters with no checks.
 */
package com.valvalio.android.sjb.nettraffic;

import java.util.List;

public class ParseRule {

    /**
     * 结果类型
     */
    private Integer resultType;
    /**
     * 分组合并
     */
    private Integer merger;

    /**
     * Stored by reference, so the getter returns the same list the setter received.
     */
    private List<RegexpRule> regexpObject;

    public Integer getResultType() {
        return resultType;
    }

    public void setResultType(Integer resultType) {
        this.resultType = resultType;
    }

    public Integer getMerger() {
        return merger;
    }

    public void setMerger(Integer merger) {
        this.merger = merger;
    }

    public List<RegexpRule> getRegexpObject() {
        return regexpObject;
    }

    public void setRegexpObject(List<RegexpRule> regexpObject) {
        this.regexpObject = regexpObject;
    }

}
