/*
 * Extracts numeric amounts from text with regular expressions and returns them in a
 * CheckValueBean. parse picks the mode by type. Type 0 reads a JSON rule set into a RegexpBean.
 * Each match of each of its patterns goes to _parse, which scales every captured amount by a K/M/G
 * unit and a sign and adds it to total, used or unused. parseVolume then sums those per-match
 * results. Type 1 runs a semicolon-separated list of patterns and sums the integer in group 1 of
 * each pattern's first match; any other type returns null, and no state is kept between calls.
 */
package com.valvalio.parse;

import unnamed.CryptoUtils;
import unnamed.MeasureValue;
import com.valvalio.parse.bean.CheckValueBean;
import com.valvalio.parse.bean.DefaultRegexp;
import com.valvalio.parse.bean.RegexpBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpParseTools {
    /**
     * Commas and spaces are removed before Float.valueOf, so "1,024.5" becomes 1024.5; null or
     * empty input gives null instead of a number.
     */
    private static Float StringToFloat(String str) {
        return str == null || str.length() <= 0 ? null : Float.valueOf(str.replaceAll("[, ]", ""));
    }

    /**
     * Applies every MeasureValue rule of defaultRegexp to one match. Each of the three sums stays
     * null until a rule of its type adds to it, so null means nothing was found rather than zero.
     */
    private static CheckValueBean _parse(Matcher matcher,DefaultRegexp defaultRegexp){
        Float totalAmount = null;
        Float usedAmount = null;
        Float unusedAmount = null;
        int groupCount = matcher.groupCount();
        String matchStr = matcher.group(0);
        for(MeasureValue value:defaultRegexp.getList()){
            String exceptStr = value.getExcept();
            // except is a semicolon-separated list of substrings; blank entries are ignored, and
            // if the whole match contains any other entry the rule is skipped for this match, e.g.
            // except "bonus;gift" skips a match containing "gift".
            if (exceptStr != null) {
            	boolean ignore = false;
            	for (String _except : exceptStr.split(";")) {
            		if (_except == null || _except.trim().length() <= 0) {
            			continue;
            		}
            		if (matchStr.contains(_except)) {
            			ignore = true;
            			break;
            		}
            	}
            	if (ignore) {
            		continue;
            	}
            }
            int flag = value.getFlag();
            // Any flag other than -1 is treated as +1, so flag only sets the sign of the amount.
            flag = -1 == flag ? -1 : 1;
            Float _amount = null;

            // A fixed value on the rule wins over a captured group. A valueindex beyond the
            // pattern's group count skips the rule instead of throwing, and a group that did not
            // take part in the match yields a null amount, which adds nothing.
            if(value.getValue() != null){
                _amount = value.getValue();
            } else {
                int _valueIndex = value.getValueindex();
                if(_valueIndex > groupCount){
                    continue;
                }
                _amount = StringToFloat(matcher.group(_valueIndex));
            }
            // The unit follows the same order: a fixed measure first, then the group at
            // measureindex; a missing unit falls back to "M".
            String _measure = null;
            if(value.getMeasure() != null){
                _measure = value.getMeasure();
            } else {
                int _measureIndex = value.getMeasureindex();
                if(_measureIndex > groupCount){
                    continue;
                }
                _measure = matcher.group(_measureIndex);
            }
            if(_measure == null){
                _measure = "M";
            }
            // Amounts are scaled to a base unit: K = 1024, M = 1048576, G = 1073741824, and any
            // other unit keeps the M factor. Example: "2.5" with "G" and flag -1 adds -2.5 ×
            // 1073741824 = -2684354560.
            float reference = 1024*1024.f;
            if("M".compareToIgnoreCase(_measure) == 0){
                reference = 1024*1024.f;
            } else if("K".compareToIgnoreCase(_measure) == 0){
                reference = 1024;
            } else if("G".compareToIgnoreCase(_measure) == 0){
                reference = 1024*1024*1024;
            }
            reference *= (float)flag;
            if(_amount != null){
            	// Type names match without regard to case. "overflow" subtracts from the unused
            	// sum, and a rule with any other type adds nothing.
            	if("total".compareToIgnoreCase(value.getType()) == 0){
        			if(totalAmount == null){
        				totalAmount = 0.f;
        			}
        			totalAmount += _amount*reference;
        		} else if("used".compareToIgnoreCase(value.getType()) == 0){
        			if(usedAmount == null){
        				usedAmount = 0.f;
        			}
        			usedAmount += _amount*reference;
        		}else if("unused".compareToIgnoreCase(value.getType()) == 0){
        			if(unusedAmount == null){
        				unusedAmount = 0.f;
        			}
        			unusedAmount += _amount*reference;
        		} else if("overflow".compareToIgnoreCase(value.getType()) == 0){
        			if(unusedAmount == null){
        				unusedAmount = 0.f;
        			}
        			unusedAmount -= _amount*reference;
        		}
            }
        }
        CheckValueBean reault = new CheckValueBean();
        reault.setTotalAmount(totalAmount);
        reault.setUnusedAmount(unusedAmount);
        reault.setUsedAmount(usedAmount);
        return reault;
    }

    /**
     * type 0 means the JSON volume rules and type 1 the point patterns; any other type gets null,
     * not an empty bean.
     */
    public static CheckValueBean parse(int type,String strRegex,String strContent){
        if (0 == type){
            return parseVolume(strRegex,strContent);
        }else if (1 == type){
            return parsePoint(strRegex,strContent);
        }
        return null;
    }

    /**
     * Each pattern is compiled with DOTALL so "." also matches line breaks. Only its first match
     * is used, and group 1 text that is not an integer is skipped. Example: "a(\d+);b(\d+)" on "a3
     * b4" gives 7. A null strRegex returns a bean whose point is null.
     */
    private static CheckValueBean parsePoint(String strRegex,String strContent){
        CheckValueBean result = new CheckValueBean();
        Integer point = null;
        if (strRegex != null) {
			for (String regex : strRegex.split(";")) {
				if (regex != null) {
					Pattern pattern = Pattern.compile(regex,Pattern.DOTALL);
					Matcher matcher = pattern.matcher(strContent);
					if (matcher.find()) {
						String s = matcher.group(1);
						try {
							if (s != null) {
								if (point == null) {
									point = Integer.parseInt(s);
								} else {
									point += Integer.parseInt(s);
								}
							}
						} catch (NumberFormatException e) {
						}
					}
				}
			}
		}
        result.setPoint(point);
        return result;
    }

    /**
     * The rule patterns are applied in list order. Each per-match result is added field by field,
     * and a field stays null until some match supplies it.
     */
    private static CheckValueBean parseVolume(String strRegex,String strContent){
        RegexpBean regexpBean = (RegexpBean)CryptoUtils.getBeanByJson(strRegex, RegexpBean.class);
        CheckValueBean result = new CheckValueBean();
        for(DefaultRegexp defaultRegexp:regexpBean.getDefaultRegexpList()){
            Pattern pattern = Pattern.compile(defaultRegexp.getRegexp(),Pattern.DOTALL);
            Matcher matcher = pattern.matcher(strContent);
            int _repeat = defaultRegexp.getRepeat();
            while(matcher.find()){
                CheckValueBean volume = _parse(matcher, defaultRegexp);
                if(volume.getTotalAmount() != null){
                    if(result.getTotalAmount() == null){
                        result.setTotalAmount(0.f);
                    }
                    result.setTotalAmount(result.getTotalAmount() + volume.getTotalAmount());
                }
                if(volume.getUsedAmount() != null){
                    if(result.getUsedAmount() == null){
                        result.setUsedAmount(0.f);
                    }
                    result.setUsedAmount(result.getUsedAmount() + volume.getUsedAmount());
                }
                if(volume.getUnusedAmount() != null){
                    if(result.getUnusedAmount() == null){
                        result.setUnusedAmount(0.f);
                    }
                    result.setUnusedAmount(result.getUnusedAmount() + volume.getUnusedAmount());
                }
                // A repeat of 0 stops after the first match of this pattern; any other value goes
                // on through every match.
                if(_repeat == 0){
                    break;
                }
            }
        }
        return result;
    }
}
