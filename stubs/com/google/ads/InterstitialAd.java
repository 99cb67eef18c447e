// Stand-in for the ad service's SDK (not rebuilt here): a load finishes later on the main looper,
// as the real service's does, and only then tells the listener; showing it logs.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	private final String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public void show() {
		Log.i("Ads", "Interstitial " + adUnitId + " shown");
	}
}
