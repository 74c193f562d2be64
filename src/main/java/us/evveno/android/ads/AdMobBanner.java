package us.evveno.android.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import adapi.AdContainer;
import app.core.AppState;
import app.core.LicenseState;

/**
 * The banner place of a screen. No ad network fills it here, so it shows the provider's own banner,
 * unless the licence is active (and ads are not forced or tested).
 */
public class AdMobBanner implements AdContainer {
    private final AdProvider provider;
    private final ViewGroup parent;

    AdMobBanner(AdProvider provider, View parent) {
        this.provider = provider;
        this.parent = (ViewGroup) parent;
    }

    public static AdSize getAdaptiveAdSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (dm.widthPixels / dm.density));
    }

    @Override
    public void loadAd() {
        View banner = provider.findAdBanner(parent);
        if (LicenseState.isActive() && !AppState.forceAds && !AppState.adTesting) {
            parent.removeView(banner);
        } else if (banner == null && (banner = provider.createAdBanner(parent)) != null) {
            parent.addView(banner);
        }
    }
}
