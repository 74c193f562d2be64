package us.evveno.android.ads;

import android.app.Activity;
import android.content.Context;

import com.PinkiePie;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import adapi.AdInterstitial;

import app.core.AppState;
import app.core.LicenseState;
import app.core.Logger;

/**
 * Holds at most one loaded interstitial. It stays null until a load succeeds and is cleared again
 * after a dismissal or a failed show.
 */
public class AdmobInterstitial implements AdInterstitial {
  private final AdUtils.AdListener listener;
  private InterstitialAd ad;

  AdmobInterstitial(AdUtils.AdListener listener) {
    this.listener = listener;
  }

  @Override
  public void showAd(Activity activity) {
    // Returns early when nothing is loaded, or when the license is active unless ads are forced or
    // in testing mode.
    if (ad == null || (LicenseState.isActive() && !AppState.forceAds && !AppState.adTesting)) {
      Logger.debug("AMIAds", "Ad not ready");
      return;
    }
    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
      @Override
      public void onAdClicked() {
        Logger.debug("AMIAds", "Ad was clicked");
      }

      @Override
      public void onAdDismissedFullScreenContent() {
        Logger.debug("AMIAds", "Ad dismissed fullscreen content");
        // Clearing the ad matters because recordAction() returns early while one is held, so a fresh
        // request can only follow after this.
        ad = null;
      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {
        Logger.error("AMIAds", "Ad failed to show fullscreen content: " + adError);
        // Cleared for the same reason as after a dismissal, so the next recordAction() can try again.
        ad = null;
      }

      @Override
      public void onAdImpression() {
        Logger.debug("AMIAds", "Ad recorded an impression");
      }

      @Override
      public void onAdShowedFullScreenContent() {
        Logger.debug("AMIAds", "Ad showed fullscreen content");
      }
    });
    InterstitialAd shownAd = ad;
    PinkiePie.DianePie();
  }

  @Override
  public void recordAction(Context context) {
    // Uses the same license gate as showAd(), and sends no new request while an ad is already held.
    if (ad != null || (LicenseState.isActive() && !AppState.forceAds && !AppState.adTesting))
      return;
    new AdRequest.Builder().build();
    String unitId = listener.unitId;
    new InterstitialAdLoadCallback() {
      @Override
      public void onAdLoaded(InterstitialAd interstitialAd) {
        ad = interstitialAd;
        Logger.debug("AMIAds", "onLoaded");
      }

      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.error("AMIAds", loadAdError.toString());
        // Cleared on failure so that a later recordAction() can retry.
        ad = null;
      }
    };
    PinkiePie.DianePie();
  }
}
