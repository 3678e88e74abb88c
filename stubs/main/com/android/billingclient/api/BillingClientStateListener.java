// Stand-in for the Play billing client's BillingClientStateListener (a billing service, not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

/** Told when the connection to the billing service is set up or lost. */
public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult result);

	void onBillingServiceDisconnected();
}
