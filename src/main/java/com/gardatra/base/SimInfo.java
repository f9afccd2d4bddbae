/*
 * Reads the line number and a carrier name through the TelephonyManager system service.
 */
package com.gardatra.base;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimInfo {

	private TelephonyManager telephonyManager;
	private String Imsi;

	public SimInfo(Context context) {

		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getPhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	/**
	 * Returns null when there is no subscriber ID or its first five digits match none of the
	 * listed prefixes; each matched prefix maps to a fixed carrier name.
	 */
	public String getOperatorName() {

		String operatorName = null;
		Imsi = telephonyManager.getSubscriberId();
		if (Imsi == null) {
			return operatorName;
		}

		if (Imsi.startsWith("46000") || Imsi.startsWith("46002")) {
			operatorName = "中国移动";
		} else if (Imsi.startsWith("46001")) {

			operatorName = "中国联通";

		} else if (Imsi.startsWith("46003")) {

			operatorName = "中国电信";
		}

		return operatorName;

	}

}
