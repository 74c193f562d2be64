package app.core;

/**
 * Build switches, all off in a release build. forcedActive stays false: it would pass the licence check.
 */
public abstract class BuildFlags {
    public static boolean debugMode = false;
    public static boolean showRate = false;
    public static boolean forceCheck = false;
    public static boolean forcePrompt = false;
    public static boolean forcedActive = false;
}
