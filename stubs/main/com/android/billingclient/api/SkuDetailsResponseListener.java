// Stand-in for the Play billing client's SkuDetailsResponseListener (a billing service, not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

/** Told the answer to a product-details query. */
public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
