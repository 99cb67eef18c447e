// Stand-in for the ad service's SDK (not rebuilt here): one request for an ad.
package com.google.ads;

public class AdRequest {
}
