// Stand-in for Google Mobile Ads' LoadAdError: an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
