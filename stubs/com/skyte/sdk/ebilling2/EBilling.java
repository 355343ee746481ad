/*
 * Stand-in for the SMS billing service (com.skyte.sdk.ebilling2): keeps the billing state of
 * confirmed payments. This stand-in confirms none, so there is nothing to keep.
 */
package com.skyte.sdk.ebilling2;

import android.util.Log;

public class EBilling
{
	public static void save()
	{
		Log.i("ebilling2", "save");
	}
}
