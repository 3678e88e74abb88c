/*
 * Owns one banner and one interstitial ad and requests both as soon as it is built, marking the
 * requests for a test device. Visibility changes and interstitial display are posted to a Handler
 * bound to the constructing thread. The caller's action is handed back to the libGDX thread with
 * Gdx.app.postRunnable. After an interstitial closes, the next one is requested so that a later
 * call finds it loaded.
 */
package com.quarorel.android.canvastutor;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The banner and the interstitial are created and requested in the constructor. The caller adds
 * getBannerAd() to its layout.
 */
public class AndroidAdHandler implements AdHandler {

	/**
	 * Passed to every ad request as the test device.
	 */
	private static final String DEVICE_ID = "E2DF8ADAF2681FDB9205319F947CA7E6";
	private Context ctx;
	/**
	 * Created in the constructor, so this object must be built on a thread that has a Looper,
	 * normally the UI thread.
	 */
	private Handler handler;
	
	private AdView mAdView;     // Banner ad
	private InterstitialAd mInterstitialAd;     // Interstitial ad
	
	public AndroidAdHandler(Context context) {
		ctx = context;
		handler = new Handler();
		
		// Banner ad
		mAdView = new AdView(ctx);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mAdView.setAdSize(AdSize.SMART_BANNER);	
		requestBanner();

		// Interstitial ad
		mInterstitialAd = new InterstitialAd(ctx);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		requestInterstitial();
	}
	
	public AdView getBannerAd(){
		return mAdView;
	}
	
	public void requestBanner() {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(DEVICE_ID)
		.build();
		mAdView.loadAd(adRequest);
	}
	
	@Override
	public void showBanner(boolean show) {
		if (show) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mAdView.setVisibility(View.VISIBLE);
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mAdView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	public void requestInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(DEVICE_ID)
		.build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
	public void showInterstitial(final Runnable onAdClosed) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mInterstitialAd!=null && mInterstitialAd.isLoaded()) {
					// The listener is replaced on each show so that it carries this call's action;
					// the reload after closing prepares the next ad.
					mInterstitialAd.setAdListener(new AdListener(){
						@Override
						public void onAdClosed() {   
						    Gdx.app.postRunnable(onAdClosed);    
						    requestInterstitial();
						}
					});
				    mInterstitialAd.show();
				} else {
					Gdx.app.postRunnable(onAdClosed);
				}
			}
		});
	}
}
