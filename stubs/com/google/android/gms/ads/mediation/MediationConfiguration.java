// Stand-in for the Mobile Ads SDK's MediationConfiguration.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
