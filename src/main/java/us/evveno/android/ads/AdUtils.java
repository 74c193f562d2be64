/*
 * Static entry point for the screens' ads. init reads the JSON config and creates the single
 * AdMobProvider, and the createAdContainer2 and createAdInterstitial2 calls forward to it, so init
 * must run before them. The rewarded-ad queries read straight from the config.
 */
package us.evveno.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import adapi.AdContainer;
import adapi.AdInterstitial;
import app.core.AppState;
import app.core.LicenseState;
import app.core.Logger;
import us.evveno.android.frac.ads.UpgradeAdEvent;
import us.evveno.android.frac.edu.R;

/**
 * The ad set-up of the screens: unit ids from the raw resource "ads" ("ads_test" when testing), one
 * provider whose banners fall back on the app's own upgrade banner.
 */
public abstract class AdUtils {
    /**
     * Starts as an empty-JSON config, so the getters work before init or after a failed read: both
     * ids are null and rewardedDays is 3.
     */
    private static AdNetworkConfig config = new AdNetworkConfig(new JSONObject());
    private static AdProvider provider;

    public static void init(Context context) {
        try (InputStream in = context.getResources().openRawResource(AppState.adTesting ? R.raw.ads_test : R.raw.ads)) {
            // The "\\A" delimiter makes next() return the whole stream as one token. An empty
            // resource throws NoSuchElementException, which is caught as a RuntimeException and
            // leaves the previous config in place.
            config = new AdNetworkConfig(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (IOException | JSONException | RuntimeException e) {
            Logger.error("AdUtils", "ads config", e);
        }
        // The provider is created even when reading failed, so it then gets the fallback config.
        provider = new AdMobProvider(new UpgradeAdEvent());
        provider.init(context, config);
    }

    public static AdContainer createAdContainer2(View parent) {
        return provider.createAdContainer(parent);
    }

    public static AdInterstitial createAdInterstitial2(Activity activity) {
        return provider.createAdInterstitial(activity);
    }

    public static boolean isRewardAvailable() {
        // A reward is offered only when a rewarded unit id is configured and the licence is not
        // active.
        return config.rewardedId != null && !LicenseState.isActive();
    }

    public static int getRewardedValue() {
        return config.rewardedDays;
    }

    public static String getRewardedAdUnitId() {
        return config.rewardedId;
    }

    public static class AdListener {
        public final String unitId;

        AdListener(String unitId) {
            this.unitId = unitId;
        }
    }

    public static class AdNetworkConfig {
        final String interstitialId, rewardedId;
        final int rewardedDays;

        AdNetworkConfig(JSONObject json) {
            // Keys missing from the JSON leave the ids null and the reward at 3 days.
            interstitialId = json.optString("interstitial", null);
            rewardedId = json.optString("rewarded", null);
            rewardedDays = json.optInt("rewardedDays", 3);
        }
    }
}
