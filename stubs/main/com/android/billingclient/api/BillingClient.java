// Stand-in for the Play billing client's BillingClient (a billing service, not rebuilt here): only the members this app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A billing client that takes no payment and so grants nothing. The connection always sets up
 * (OK, told at once). A product-details query answers OK, at once, with an empty list. A
 * purchase flow "launches" (OK is returned) and then, posted to the main looper, tells the
 * purchases listener it ended without a purchase: ITEM_UNAVAILABLE for a product not on offer,
 * USER_CANCELED for one on offer. Called before the connection is set up (or after
 * endConnection), launchBillingFlow returns SERVICE_UNAVAILABLE and tells the listener nothing.
 * <p>
 * Only tests call the static test* hooks; no app code does. testOfferProduct puts a product on
 * offer, so queries list it; testApprovePurchase lets the next purchase flow of that product
 * succeed once (OK, with one Purchase); testReset clears both. Without them the stand-in never
 * offers or grants anything.
 */
public final class BillingClient {

	/** Response codes of a BillingResult. */
	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
	}

	/** Product types. */
	public interface SkuType {
		String INAPP = "inapp";
	}

	/** Offered product to price; set only by {@link #testOfferProduct}. */
	private static final Map<String, String> OFFERED = new LinkedHashMap<>();
	/** One entry per approved purchase; set only by {@link #testApprovePurchase}. */
	private static final List<String> APPROVED = new ArrayList<>();
	private static int purchaseCount;

	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public boolean isReady() {
		return ready;
	}

	public void startConnection(BillingClientStateListener stateListener) {
		// This connects again even after endConnection. The Play library instead reports
		// SERVICE_DISCONNECTED to a closed client, which has to be rebuilt.
		ready = true;
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
	}

	public void endConnection() {
		ready = false;
	}

	/** Lists, at once, those asked-for products that a test put on offer. */
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		// This answers OK even before startConnection, where the Play library reports
		// SERVICE_DISCONNECTED with a null list.
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.skus) {
			if (OFFERED.containsKey(sku)) {
				details.add(new SkuDetails(sku, OFFERED.get(sku)));
			}
		}
		responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!ready) {
			// The Play library answers SERVICE_DISCONNECTED here; this stub gives
			// SERVICE_UNAVAILABLE instead.
			return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "billing client not connected");
		}
		final String sku = params.sku;
		final BillingResult outcome;
		final List<Purchase> purchases;
		if (APPROVED.remove(sku)) {
			outcome = new BillingResult(BillingResponseCode.OK, "");
			purchases = Collections.singletonList(new Purchase(sku, "stand-in-token-" + (++purchaseCount)));
		} else if (OFFERED.containsKey(sku)) {
			outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "purchase not approved");
			purchases = null;
		} else {
			outcome = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "product not on offer: " + sku);
			purchases = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchasesUpdated(outcome, purchases);
			}
		});
		return new BillingResult(BillingResponseCode.OK, "");
	}

	/** Test hook: puts a product on offer at the given formatted price. */
	public static void testOfferProduct(String sku, String price) {
		OFFERED.put(sku, price);
	}

	/** Test hook: the next purchase flow of this product succeeds (each call approves one). */
	public static void testApprovePurchase(String sku) {
		APPROVED.add(sku);
	}

	/** Test hook: withdraws all offers and approvals. */
	public static void testReset() {
		OFFERED.clear();
		APPROVED.clear();
		purchaseCount = 0;
	}

	public static final class Builder {

		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			if (listener == null) {
				throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
			}
			return new BillingClient(listener);
		}
	}
}
