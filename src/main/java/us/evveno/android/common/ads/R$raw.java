/*
 * Same three constants and values as the common package's R$raw.
 */
package us.evveno.android.common.ads;

public final class R$raw {
  private R$raw() {}
  public static final int ads = 2131820544;
  public static final int ads_test = 2131820545;
  public static final int library = 2131820550;
}
