/*
 * Stand-in for the carrier check library (com.jure.tools): tells the SIM's carrier from the
 * operator code (MCC+MNC) the TelephonyManager reports.
 */
package com.jure.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

public class JureCheckTools
{
	/**
	 * @return "移动", "联通" or "电信" for the SIM's carrier, or null when there is no SIM or the
	 *         operator is none of them
	 */
	public static String checkIMSI(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		if (operator == null)
			return null;
		if (operator.equals("46000") || operator.equals("46002")
				|| operator.equals("46007"))
			return "移动";
		if (operator.equals("46001") || operator.equals("46006"))
			return "联通";
		if (operator.equals("46003") || operator.equals("46005")
				|| operator.equals("46011"))
			return "电信";
		return null;
	}
}
