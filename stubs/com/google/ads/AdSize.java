// Stand-in for the ad service's SDK (not rebuilt here): the size of a banner.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
