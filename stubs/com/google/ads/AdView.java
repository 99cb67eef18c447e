// Stand-in for the ad service's SDK (not rebuilt here): a banner is a plain View, so that the
// WindowManager can hold it; loading only logs the request, since no ad service is reached.
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
	private final String adUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("Ads", "Banner " + adUnitId + " requested");
	}
}
