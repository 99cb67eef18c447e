// Stand-in for the ad service's SDK (not rebuilt here): an ad that tells an AdListener about itself.
package com.google.ads;

public interface Ad {
}
