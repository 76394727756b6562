package com.valvalio.data;

import android.content.Context;

import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;

import java.util.List;

import unnamed.AppPreferences;
import unnamed.CarrierUtil;

/**
 * 设置短信内容: picks the traffic query SMS (number and text) for the chosen province and operator
 * from the SMS templates and stores it as the SMS to send.
 */
public class SmsSet {

	/**
	 * city is the province name and operator the operator name. The area is operator code plus
	 * province code, band "0", type 0 (traffic). The first template command and number are kept;
	 * without a template the stored values stay as they were. net (the brand) is stored by the
	 * callers and does not change the template.
	 */
	public static void smsSet(Context context, String city, String operator, String net) {
		String areaId = CarrierUtil.getCodeByOperatorsName(operator) + CarrierUtil.getProvinceCodeByName(city);
		SmsTemplateStore store = SmsTemplateStore.getInstance(context);
		List<String> commands = store.getSmsCommand(areaId, "0", 0);
		List<String> numbers = store.getTargetNumber(areaId, "0", 0);
		AppPreferences prefs = AppPreferences.getInstance(context);
		if (commands != null && commands.size() > 0) {
			prefs.setSmsText(commands.get(0));
		}
		if (numbers != null && numbers.size() > 0) {
			prefs.setSmsNum(numbers.get(0));
		}
	}
}
