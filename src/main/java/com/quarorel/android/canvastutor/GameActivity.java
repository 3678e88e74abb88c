/*
 * Hosts the libGDX game in a RelativeLayout, with the ad banner pinned bottom-centre over it, and
 * bridges Android services to the game. onCreate sets up the image loader, the action resolver and
 * the ad handler, builds the GdxGame view, schedules PollReceiver's alarms and connects the
 * billing client. Billing and game-service callbacks arrive off the game thread, so every change
 * to Settings is posted with Gdx.app.postRunnable, while toasts and the billing flow are posted to
 * the UI thread. Tutorial products map to Settings flags by their position in TUTORIALS.
 */
package com.quarorel.android.canvastutor;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarorel.games.lib.resolver.ActionResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts the game, with the ad banner below it, game services and the tutorial purchases.
 */
public class GameActivity extends AndroidApplication implements
		ActionResolver.GameServicesSignInListener,
		ActionResolver.GameServicesSaveListener,
		PurchasesUpdatedListener {

	/** Tutorial codes in the order of their flags, Settings.FLAG_TUTORIAL_FACE (61) onwards. */
	private static final List<String> TUTORIALS = Arrays.asList("FACE", "HAIR", "FBOD", "MBOD", "HAND", "CLTH", "FNCR", "CHIB", "EXPR");
	/**
	 * A product id is this prefix plus the lower-cased code, so "FACE" becomes "tutorial_face".
	 */
	private static final String PRODUCT_PREFIX = "tutorial_";

	protected AndroidActionResolver actionResolver;
	private AndroidAdHandler adHandler;
	/**
	 * Built in startBilling, which onCreate calls; buyTutorial relies on it being there.
	 */
	private BillingClient billingClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The gallery, the viewers and the history rows load their pictures through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		actionResolver = new AndroidActionResolver(this);
		// The resolver also receives onResume and onActivityResult below.
		actionResolver.onCreate();
		actionResolver.addSignInListener(this);
		actionResolver.addSaveGameListener(this);
		adHandler = new AndroidAdHandler(this);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// Platform 0 is Android, as GdxGame.getPlatform says.
		View gameView = initializeForView(new GdxGame(actionResolver, adHandler, 0), config);

		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(gameView);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Added after the game view, so the banner is drawn above it.
		layout.addView(adHandler.getBannerAd(), adParams);
		setContentView(layout);

		PollReceiver.scheduleAlarms(this);
		startBilling();
	}

	/** Gdx.files.external is the external storage root, where the Android side keeps CanvasTutor/. */
	@Override
	protected AndroidFiles createFiles() {
		return new DefaultAndroidFiles(getAssets(), this, true) {
			@Override
			protected String initExternalFilesPath(ContextWrapper contextWrapper) {
				// The trailing slash lets libGDX append relative paths such as CanvasTutor/...
				// directly.
				return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		actionResolver.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The resolver sees the result before the base class handles it.
		actionResolver.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* BILLING */

	private void startBilling() {
		billingClient = BillingClient.newBuilder(this).setListener(this).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				// When the connection fails nothing is queried, and tutorialPrice keeps its
				// current value.
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
				List<String> products = new ArrayList<String>();
				for (String code : TUTORIALS) {
					products.add(PRODUCT_PREFIX + code.toLowerCase());
				}
				billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(products)
						.setType(BillingClient.SkuType.INAPP).build(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
						// Every tutorial has the same price; TutorialDialog shows it on its buy button.
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
							final String price = details.get(0).getPrice();
							// Settings is written on the game thread rather than on the billing
							// callback's thread.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									Settings.getInstance().tutorialPrice = price;
								}
							});
						}
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/**
	 * Launches the purchase of a tutorial, product id tutorial_<code>.
	 */
	public void buyTutorial(final String productId) {
		// launchBillingFlow runs on the UI thread because callers may be on the game thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BillingResult result = billingClient.launchBillingFlow(GameActivity.this, BillingFlowParams.newBuilder()
						.setSku(productId).setType(BillingClient.SkuType.INAPP).build());
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					showToast(getString(R.string.toast_purchase_ko));
				}
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// A cancelled or failed purchase also gives a non-OK code and shows the same toast.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			showToast(getString(R.string.toast_purchase_ko));
			return;
		}
		for (Purchase purchase : purchases) {
			String sku = purchase.getSku();
			// Maps the product id back to a TUTORIALS index. For example, "tutorial_hair" gives
			// "HAIR", index 1, so the flag is FLAG_TUTORIAL_FACE + 1. Ids without the prefix, or
			// with an unknown code, give -1 and are skipped.
			final int index = sku.startsWith(PRODUCT_PREFIX) ? TUTORIALS.indexOf(sku.substring(PRODUCT_PREFIX.length()).toUpperCase()) : -1;
			if (index < 0) continue;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Settings.setTrue(Settings.FLAG_TUTORIAL_FACE + index);
					// Saved per purchase, so each granted flag is stored at once.
					Settings.save();
				}
			});
		}
	}

	/* GAME SERVICES LISTENERS */

	@Override
	public void onSignInFailed() {
		showToast("Sign in failed. Please try again later.");
	}

	@Override
	public void onSignInSucceeded() {
	}

	@Override
	public void loadSuccess(final byte[] data) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The stored bytes are decoded with the platform default charset and handed to
				// Settings on the game thread.
				Settings.fromJson(new String(data));
			}
		});
	}

	@Override
	public void loadFailed(String message) {
		showToast(message);
	}

	@Override
	public void saveSuccess() {
	}

	@Override
	public void saveFailed(String message) {
		showToast(message);
	}

	/** Callable from the game's thread: the toast is shown on the UI thread. */
	private void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GameActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
