/*
 * Checks the routes to the store page and the in-house upgrade banner. The no-ads menu call and a
 * banner click each start an ACTION_VIEW market intent for the package, carrying a percent-encoded
 * referrer. The banner appears while LicenseState finds no licence, and UpgradeAdEvent serves it
 * through mediation only for the parameter it recognises. Started intents are read from the
 * application's shadow, where Robolectric records them.
 */
package us.evveno.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapi.AdContainer;
import app.core.LicenseState;
import app.core.SettingsUtil;
import us.evveno.android.CommonApplication;
import us.evveno.android.frac.ads.UpgradeAdEvent;
import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // The menu item calls this (WorkspaceActivity.onOptionsItemSelected, menuNoAds); the main screen
    // itself does not compile yet.
    @Test
    public void noAdsOpensTheStorePageForTheApp() {
        CommonApplication.getAppStore().openAppDetailsPage(activity, "us.evveno.android.frac.edu",
                "utm_source=app&utm_medium=menu&utm_campaign=menu_f1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // "=" and "&" in the referrer appear as %3D and %26, so the whole referrer stays one query
        // value.
        assertEquals("market://details?id=us.evveno.android.frac.edu&referrer=utm_source%3Dapp%26utm_medium%3Dmenu%26utm_campaign%3Dmenu_f1",
                intent.getDataString());
    }

    @Test
    public void upgradeBannerShowsAndItsClickOpensTheStorePage() {
        LicenseState.loadLicense(SettingsUtil.getPreferences(app)); // nothing stored: not licensed
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // Builds the ad container inside parent and calls onCreate before loading, as an activity
        // would.
        AdContainer container = AdUtils.createAdContainer2(parent);
        container.onCreate();
        container.loadAd();
        // A second load must not add a second banner: parent still holds one child.
        container.loadAd();
        assertEquals(1, parent.getChildCount());
        View banner = parent.findViewById(R.id.adBanner);
        // performClick returns true only when the banner has a click listener, and here that
        // listener opens the store with utm_medium=banner.
        assertTrue(banner.performClick());
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=us.evveno.android.frac.edu&referrer=utm_source%3Dapp%26utm_medium%3Dbanner"));

        SettingsUtil.saveNoAdsState(SettingsUtil.getPreferences(app), "visible"); // a failed licence check keeps it
        LicenseState.loadLicense(SettingsUtil.getPreferences(app));
        // After the "visible" no-ads state is reloaded, the banner stays in place.
        container.loadAd();
        assertNotNull(parent.findViewById(R.id.adBanner));
    }

    @Test
    public void mediationServesTheUpgradeBannerOnlyForItsParameters() {
        // One-element arrays let the anonymous callback hand back the served view and the error,
        // since captured locals must be effectively final.
        View[] served = new View[1];
        AdError[] failed = new AdError[1];
        MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback = new MediationAdLoadCallback<>() {
            @Override
            public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                served[0] = ad.getView();
                // The returned banner callback does nothing; the test only needs the view.
                return () -> { };
            }

            @Override
            public void onFailure(AdError error) {
                failed[0] = error;
            }
        };
        Bundle params = new Bundle();
        // "Upgrade6" is served as a banner whose view holds the banner image.
        params.putString("parameter", "Upgrade6");
        new UpgradeAdEvent().loadBannerAd(new MediationBannerAdConfiguration(activity, params, null), callback);
        assertNotNull(served[0].findViewById(R.id.adBannerImage));
        // The same Bundle is changed and wrapped in a new configuration; any other parameter fails
        // the load, with "Code: 3" in the error text.
        params.putString("parameter", "Other");
        new UpgradeAdEvent().loadBannerAd(new MediationBannerAdConfiguration(activity, params, null), callback);
        assertTrue(failed[0].toString().contains("Code: 3"));
    }
}
