// Stand-in for the Play billing client's BillingResult (a billing service, not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

/** The outcome of a billing call: a BillingClient.BillingResponseCode and a message. */
public final class BillingResult {

	private final int responseCode;
	private final String debugMessage;

	BillingResult(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDebugMessage() {
		return debugMessage;
	}
}
