/*
 * Stand-in for the SMS billing service (com.skyte.sdk.ebilling2): takes the merchant and
 * payment parameters and starts a payment. No SMS can be sent here, so every payment ends
 * unpaid: the listener gets smsFail.
 */
package com.skyte.sdk.ebilling2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ApiParameter
{
	private static final String TAG = "ebilling2";

	/** The response code the billing gives a payment that was not paid. */
	public static final int RESPONSE_NOT_PAID = -1;

	/** The product code of the current payment, set by setInitParams. */
	public static String uncodename = null;

	private static String sCpId = null;

	/**
	 * Sets the merchant id, the product code and the merchant key for the next payment.
	 */
	public static void setInitParams(String cpId, String productId, String privateKey)
	{
		sCpId = cpId;
		uncodename = productId;
	}

	/**
	 * Starts a payment; the answer comes later on the main thread through listener.
	 */
	public static void setPayParams(Activity activity, final ESMSListener listener,
			final String orderId, String productName, String amount)
	{
		String line = "ebilling2: order " + orderId + ", cp " + sCpId + ", product "
				+ uncodename + " (" + productName + "), amount " + amount
				+ ": not paid";
		Log.i(TAG, line);
		System.out.println(line);
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.smsFail(orderId, RESPONSE_NOT_PAID);
			}
		});
	}
}
