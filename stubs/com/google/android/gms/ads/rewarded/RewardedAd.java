// Stand-in for the Mobile Ads SDK's RewardedAd. No rewarded ad is ever loaded here.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class RewardedAd {
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
