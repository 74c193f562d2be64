/*
 * Same constants as the common R$raw plus firebase_common_keep and firebase_crashlytics_keep; the
 * private constructor blocks instances.
 */
package us.evveno.android.common.fire;

public final class R$raw {
    public static final int ads = 2131820544;
    public static final int ads_test = 2131820545;
    public static final int firebase_common_keep = 2131820546;
    public static final int firebase_crashlytics_keep = 2131820547;
    public static final int library = 2131820550;
    private R$raw() {}
}
