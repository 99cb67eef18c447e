package com.GalmeLio.Legions.en;

import com.google.ads.Ad;
import com.google.ads.AdListener;

/**
 * Set on the interstitial by MainActivity.doFullScreenAdShow: shows it once it is received.
 */
public class MyAdListener implements AdListener {
	@Override
	public void onReceiveAd(Ad ad) {
		MainActivity.interstitialAd.show();
	}
}
