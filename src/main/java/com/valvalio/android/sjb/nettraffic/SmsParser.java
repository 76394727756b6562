package com.valvalio.android.sjb.nettraffic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CryptoUtils;
import unnamed.DataItem;
import unnamed.MeasureValue;

/**
 * Reads the traffic figures out of an operator's answer SMS. The regex of a traffic template is
 * the JSON of a ParseRule or of a list of them: each rule gives one DataItem of its resultType,
 * each match of its regexps one detail item (one merged detail when merger is 1). Amounts are in
 * bytes; a measure of K or G scales the value, anything else counts as M. Of total, used and
 * remain, a missing one is worked out from the other two; figures that no match gave stay
 * Float.MAX_VALUE. The older template form {"defaultRegexpList":[...]} is read as one
 * rule of type 0.
 */
public class SmsParser {

    private static final float UNKNOWN = Float.MAX_VALUE;

    public static List<DataItem> parseVolume(String regex, String sms) {
        List<DataItem> items = new ArrayList<DataItem>();
        for (ParseRule rule : readRules(regex)) {
            DataItem item = new DataItem();
            item.setType(null == rule.getResultType() ? 0 : rule.getResultType());
            List<DataItem> details = new ArrayList<DataItem>();
            for (RegexpRule regexpRule : rule.getRegexpObject()) {
                Matcher matcher = Pattern.compile(regexpRule.getRegexp(), Pattern.DOTALL).matcher(sms);
                while (matcher.find()) {
                    DataItem detail = parseMatch(matcher, regexpRule);
                    add(item, detail);
                    details.add(detail);
                    if (0 == regexpRule.getRepeat()) {
                        break;
                    }
                }
            }
            if (null != rule.getMerger() && 1 == rule.getMerger() && !details.isEmpty()) {
                DataItem merged = new DataItem();
                add(merged, item);
                details.clear();
                details.add(merged);
            }
            for (DataItem detail : details) {
                fillUsed(detail);
            }
            fillUsed(item);
            item.setDetail(details);
            items.add(item);
        }
        return items;
    }

    private static List<ParseRule> readRules(String regex) {
        String json = regex.trim();
        if (json.startsWith("[")) {
            return Arrays.asList((ParseRule[]) CryptoUtils.getBeanByJson(json, ParseRule[].class));
        }
        // 旧格式的默认正则列表与regexpObject字段相同
        return Arrays.asList((ParseRule) CryptoUtils.getBeanByJson(
                json.replace("\"defaultRegexpList\"", "\"regexpObject\""), ParseRule.class));
    }

    // One match: total, used, unused and overflow values, each times its measure and flag. An
    // overflow also lowers the remain, so a package used past its amount has a negative remain.
    private static DataItem parseMatch(Matcher matcher, RegexpRule regexpRule) {
        DataItem detail = new DataItem();
        String matchStr = matcher.group(0);
        for (MeasureValue value : regexpRule.getList()) {
            if (isExcepted(value.getExcept(), matchStr)) {
                continue;
            }
            Float amount = value.getValue();
            if (null == amount) {
                if (value.getValueindex() > matcher.groupCount()) {
                    continue;
                }
                String s = matcher.group(value.getValueindex());
                amount = (null == s || 0 == s.length()) ? null : Float.valueOf(s.replaceAll("[, ]", ""));
            }
            String measure = value.getMeasure();
            if (null == measure) {
                if (value.getMeasureindex() > matcher.groupCount()) {
                    continue;
                }
                measure = matcher.group(value.getMeasureindex());
            }
            if (null == amount || null == value.getType()) {
                continue;
            }
            float bytes = amount * (-1 == value.getFlag() ? -1 : 1)
                    * ("K".equalsIgnoreCase(measure) ? 1024f
                            : "G".equalsIgnoreCase(measure) ? 1024f * 1024f * 1024f : 1024f * 1024f);
            String type = value.getType();
            if ("total".equalsIgnoreCase(type)) {
                detail.setDataAmount(sum(detail.getDataAmount(), bytes));
            } else if ("used".equalsIgnoreCase(type)) {
                detail.setDataUsed(sum(detail.getDataUsed(), bytes));
            } else if ("unused".equalsIgnoreCase(type)) {
                detail.setDataRemain(sum(detail.getDataRemain(), bytes));
            } else if ("overflow".equalsIgnoreCase(type)) {
                detail.setDataExceeded(sum(detail.getDataExceeded(), bytes));
                detail.setDataRemain(sum(detail.getDataRemain(), -bytes));
            }
        }
        return detail;
    }

    // A match containing one of the ";"-separated except strings is not counted by that value.
    private static boolean isExcepted(String except, String matchStr) {
        if (null != except) {
            for (String s : except.split(";")) {
                if (0 < s.trim().length() && matchStr.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void add(DataItem to, DataItem from) {
        to.setDataAmount(sum(to.getDataAmount(), from.getDataAmount()));
        to.setDataUsed(sum(to.getDataUsed(), from.getDataUsed()));
        to.setDataRemain(sum(to.getDataRemain(), from.getDataRemain()));
        to.setDataExceeded(sum(to.getDataExceeded(), from.getDataExceeded()));
    }

    private static float sum(float a, float b) {
        return UNKNOWN == b ? a : (UNKNOWN == a ? b : a + b);
    }

    // 总量 - 剩余量 = 已用量; 总量未知时 已用量 + 剩余量 = 总量
    private static void fillUsed(DataItem item) {
        if (UNKNOWN == item.getDataUsed() && UNKNOWN != item.getDataAmount()
                && UNKNOWN != item.getDataRemain()) {
            item.setDataUsed(item.getDataAmount() - item.getDataRemain());
        } else if (UNKNOWN == item.getDataAmount() && UNKNOWN != item.getDataUsed()
                && UNKNOWN != item.getDataRemain()) {
            item.setDataAmount(item.getDataUsed() + item.getDataRemain());
        } else if (UNKNOWN == item.getDataRemain() && UNKNOWN != item.getDataAmount()
                && UNKNOWN != item.getDataUsed()) {
            item.setDataRemain(item.getDataAmount() - item.getDataUsed());
        }
    }
}
