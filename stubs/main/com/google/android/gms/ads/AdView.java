// Stand-in for Google Play services' ads AdView (an ad service, not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner ad view that can be added to a layout. The stand-in serves no ads: the view stays
 * empty (zero size when wrapping its content), and the unit id, size and requests are dropped.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/** No ad is ever served, so the request goes unanswered. */
	public void loadAd(AdRequest request) {
	}
}
