/*
 * Base class for ad network providers. Subclasses supply the network name and init with a network
 * config, and build containers and interstitials. The base keeps a list of AdExtension objects
 * that callers add and remove, and builds the banner view through an optional AdFactory.
 * createAdBanner tags the banner with R.id.adBanner so that findAdBanner can find it again under a
 * decor view.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adapi.AdContainer;
import adapi.AdExtension;
import adapi.AdFactory;
import adapi.AdInterstitial;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.frac.edu.R;

public abstract class AdProvider {
  private final List<AdExtension> adExtensions = new ArrayList<>();
  private final AdFactory adFactory;

  public AdProvider(AdFactory adFactory) {
    this.adFactory = adFactory;
  }

  public void addAdExtension(AdExtension adExtension) {
    this.adExtensions.add(adExtension);
  }

  /**
   * Returns null when no factory was given or the factory returns null; parent only supplies the
   * Context.
   */
  public View createAdBanner(ViewGroup parent) {
    View adView = null;
    if (adFactory != null) {
      Context context = parent.getContext();
      adView = adFactory.makeAdView(context);
    }
    if (adView != null) {
      adView.setId(R.id.adBanner);
    }
    return adView;
  }

  public abstract AdContainer createAdContainer(View decorCoverframe);

  public abstract AdInterstitial createAdInterstitial(Context context);

  public View findAdBanner(View decorCoverframe) {
    return decorCoverframe.findViewById(R.id.adBanner);
  }

  public List<AdExtension> getAdExtensions() {
    return adExtensions;
  }

  public abstract String getName();

  public abstract void init(Context context, AdUtils.AdNetworkConfig config);

  public void removeAdExtension(AdExtension adExtension) {
    this.adExtensions.remove(adExtension);
  }
}
