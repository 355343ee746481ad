/*
 * Stand-in for the SMS billing service (com.skyte.sdk.ebilling2): the listener the billing
 * answers through, one call per payment.
 */
package com.skyte.sdk.ebilling2;

public interface ESMSListener
{
	/** The charge SMS was sent and paid. */
	void smsOK(String transactionID);

	/** The payment did not go through. */
	void smsFail(String transactionID, int responseCode);

	/** The payment was paid and confirmed by the billing check. */
	void smsCheckOK(String transactionID);

	/** The user cancelled the payment. */
	void smsCancel(String transactionID, int responseCode);
}
