// Stand-in for the Play billing client's SkuDetailsParams (a billing service, not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Which products to ask about. Only in-app products exist here, so the type is not kept. */
public final class SkuDetailsParams {

	final List<String> skus;

	private SkuDetailsParams(List<String> skus) {
		this.skus = skus;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {

		private List<String> skus = new ArrayList<>();

		private Builder() {
		}

		public Builder setSkusList(List<String> skus) {
			this.skus = new ArrayList<>(skus);
			return this;
		}

		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams(skus);
		}
	}
}
