/*
 * Builds AdMob-named ad objects from the config handed to init: each banner container wraps this
 * provider and the parent view, and each interstitial gets the config's interstitial unit id. init
 * must run before createAdInterstitial, because config stays null until then.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.view.View;

import adapi.AdContainer;
import adapi.AdFactory;
import adapi.AdInterstitial;

public class AdMobProvider extends AdProvider {
    private AdUtils.AdNetworkConfig config;

    public AdMobProvider(AdFactory adFactory) {
        super(adFactory);
    }

    @Override
    public AdContainer createAdContainer(View parent) {
        return new AdMobBanner(this, parent);
    }

    @Override
    public AdInterstitial createAdInterstitial(Context context) {
        return new AdmobInterstitial(new AdUtils.AdListener(config.interstitialId));
    }

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public void init(Context context, AdUtils.AdNetworkConfig config) {
        this.config = config;
    }
}
