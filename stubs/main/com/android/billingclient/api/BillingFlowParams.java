// Stand-in for the Play billing client's BillingFlowParams (a billing service, not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

/** Which product to buy. Only in-app products exist here, so the type is not kept. */
public final class BillingFlowParams {

	final String sku;

	private BillingFlowParams(String sku) {
		this.sku = sku;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {

		private String sku;

		private Builder() {
		}

		public Builder setSku(String sku) {
			this.sku = sku;
			return this;
		}

		public Builder setType(String type) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(sku);
		}
	}
}
