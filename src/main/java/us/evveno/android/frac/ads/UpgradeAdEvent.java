/*
 * Supplies an in-house upgrade banner both to Google Mobile Ads mediation, as a custom adapter,
 * and directly through AdFactory. loadBannerAd accepts only the server parameter "Upgrade5" or
 * "Upgrade6", builds the banner from the adbanner layout, reports success and wires clicks with
 * the returned mediation callback; any other parameter fails with error code 3. The public
 * makeAdView(Context) builds the same banner at adaptive size with no callback. A click logs a
 * tracker event, opens the store page and reports the click to mediation when a callback exists.
 */
package us.evveno.android.frac.ads;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import adapi.AdFactory;

import app.core.AppState;
import app.core.Logger;

import java.util.List;

import us.evveno.android.CommonApplication;
import us.evveno.android.ads.AdMobBanner;
import us.evveno.android.frac.edu.R;

/**
 * Event for supporting upgrade ads.
 */
public class UpgradeAdEvent extends Adapter implements AdFactory {

    /**
     * Tag for the debug log of incoming server parameters.
     */
    private static final String TAG = "UpgradeAds";

    /**
     * callback is null for banners created through makeAdView(Context), in which case no click is
     * reported.
     */
    public static void openUpgradePage(Context context, MediationBannerAdCallback callback, View view) {
        CommonApplication.getTracker().trackEvent("Upgrade", "Options",
                "adclick");
        CommonApplication.getAppStore().openAppDetailsPage(context, "us.evveno.android.frac.edu",
                "utm_source=app&utm_medium=banner&utm_campaign=banner_int_p1");
        if (callback != null)
            callback.reportAdClicked();
    }

    /**
     * Works in dp; a null size falls back to the adaptive banner size.
     */
    private View makeAdView(Context context, AdSize adSize) {
        if (adSize == null) adSize = AdMobBanner.getAdaptiveAdSize(context);
        int height = adSize.getHeight();
        int width = adSize.getWidth();

        // Auto-height sizes carry no usable dp height, so pixel sizes are divided by density; for
        // example 100 px at density 2.0 gives 50 dp.
        if (adSize.isAutoHeight()) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            height = Math.round(adSize.getHeightInPixels(context) / dm.density);
            width = Math.round(adSize.getWidthInPixels(context) / dm.density);
        }
        float fontScale = 1.0f;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adView = layoutInflater.inflate(R.layout.adbanner, null);

        ImageView image = adView.findViewById(R.id.adBannerImage);
        // Height 90 with width 728 or more takes the 728x90 image at font scale 1.8, height 90
        // with width 468 to 727 the 468x60 image at 1.2, and height 32 the 480x32 image at 0.8;
        // other sizes keep the layout's image and scale 1.0.
        if (height == 90) {
            if (width >= 728) {
                image.setImageResource(R.drawable.banner_upgrade6_728x90);
                fontScale = 1.8f;
            } else if (width >= 468) {
                image.setImageResource(R.drawable.banner_upgrade6_468x60);
                fontScale = 1.2f;
            }
        } else if (height == 32) {
            image.setImageResource(R.drawable.banner_upgrade6_480x32);
            fontScale = 0.8f;
        }
        TextView priceView = adView.findViewById(R.id.adBannerPrice);
        TextView promoView = adView.findViewById(R.id.adBannerPromo);

        if (!TextUtils.isEmpty(AppState.price)) {
            priceView.setText(AppState.price);
            // getTextSize returns pixels, so the scaled size is set in pixels; for example 20 px
            // times 1.8 gives 36 px.
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceView.getTextSize() * fontScale);
            // The promo line is shown only when a price is also set.
            if (!TextUtils.isEmpty(AppState.promo)) {
                promoView.setText(AppState.promo);
                promoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, promoView.getTextSize() * fontScale);
                promoView.setVisibility(View.VISIBLE);
            }
        }
        return adView;
    }

    private void setOnClickCallback(Context context, View adView, MediationBannerAdCallback callback) {
        adView.setOnClickListener(view -> openUpgradePage(context, callback, view));
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback completionCallback, List<MediationConfiguration> mediationConfigurations) {
        // Needs no setup, so success is reported at once.
        completionCallback.onInitializationSucceeded();
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        Context context = mediationBannerAdConfiguration.getContext();
        BaseBundle serverParameters = mediationBannerAdConfiguration.getServerParameters();
        Logger.debug(TAG, "loadBannerAd: " + serverParameters);
        String parameter = serverParameters.getString("parameter");
        if ("Upgrade5".equals(parameter) || "Upgrade6".equals(parameter)) {
            View adView = makeAdView(context, mediationBannerAdConfiguration.getAdSize());
            // The banner view is built before success is reported; the click handler is attached
            // afterwards because it needs the callback that onSuccess returns.
            MediationBannerAdCallback callback = mediationAdLoadCallback.onSuccess(() -> adView);
            setOnClickCallback(context, adView, callback);
        } else {
            // Fails with code 3 and domain "local", naming the rejected parameter.
            mediationAdLoadCallback.onFailure(new AdError(3, "Invalid serverParameter=" + parameter, "local"));
        }
    }

    /**
     * Creates the upgrade banner with its click handler.
     * @param context context
     * @return ad view
     */
    @Override
    public View makeAdView(Context context) {
        // Passing null selects the adaptive size, and the null callback means clicks are not
        // reported to mediation.
        View adView = makeAdView(context, null);
        setOnClickCallback(context, adView, null);
        return adView;
    }
}
