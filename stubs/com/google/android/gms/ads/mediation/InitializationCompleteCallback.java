// Stand-in for the Mobile Ads SDK's InitializationCompleteCallback.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
