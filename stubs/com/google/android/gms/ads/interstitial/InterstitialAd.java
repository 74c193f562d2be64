// Stand-in for the Mobile Ads SDK's InterstitialAd. No interstitial is ever loaded here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
