// Stand-in for the Mobile Ads SDK's MediationBannerAdCallback.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void reportAdClicked();
}
