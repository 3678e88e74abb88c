// Stand-in for the Play billing client's PurchasesUpdatedListener (a billing service, not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

/** Told how a purchase flow ended; purchases is null unless the response code is OK. */
public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
