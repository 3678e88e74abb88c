// Stand-in for the Play billing client's Purchase (a billing service, not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

/** A completed purchase of one product. */
public final class Purchase {

	private final String sku;
	private final String purchaseToken;

	Purchase(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
