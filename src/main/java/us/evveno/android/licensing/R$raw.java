/*
 * Holds integer resource ids for raw resources; the private constructor prevents instances.
 */
package us.evveno.android.licensing;

public final class R$raw {
    public static final int ads = 2131820544;
    public static final int ads_test = 2131820545;
    public static final int library = 2131820550;

    private R$raw() {}
}
