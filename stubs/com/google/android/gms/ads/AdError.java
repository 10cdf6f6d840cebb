// Stand-in for Google Mobile Ads' AdError: an ad failed.
package com.google.android.gms.ads;

public class AdError {
}
