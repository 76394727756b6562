/*
 * Holds one regular expression with a repeat count and a list of measure values, each field set
 * and read through plain accessors.
 */
package com.valvalio.android.sjb.nettraffic;

import unnamed.MeasureValue;
import java.util.List;

public class RegexpRule {
    private String regexp;

    /**
     * Defaults to 0 until it is set.
     */
    private int repeat;

    private List<MeasureValue> list;

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public List<MeasureValue> getList() {
        return list;
    }

    public void setList(List<MeasureValue> list) {
        this.list = list;
    }

}
