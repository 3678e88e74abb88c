// Stand-in for the Play billing client's SkuDetails (a billing service, not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

/** A product on offer and its formatted price. */
public final class SkuDetails {

	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
