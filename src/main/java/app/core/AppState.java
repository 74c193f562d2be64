package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import math.layout.OperatorDictionary;
import us.evveno.android.frac.edu.R;

/**
 * Process-wide state. Fields under two names (ready/initialized aside) are kept pointing at the same value.
 */
public abstract class AppState {
    public static boolean ready, initialized, started, paused, locked, blocked, premiumBlocked, standardBlocked,
            workspacesDisabled, openLeftDrawer, exitRequested, pendingRate, rateDismissed, forceAds, adTesting, rotated;
    public static int version, appId, base, launchCount, adPlacement;
    /** Marks the licensed mode in LicenseState; never zero. */
    public static final int activeMark = 0x2b;
    public static long installTimeMillis;
    public static String versionName, variant, price, promo, displayStyle;
    public static int[] keyboards, keyboardOptions;
    public static OperatorDictionary displaySettings, config, operatorTable;
    public static final Prompt startPrompt = new Prompt(), secondPrompt = new Prompt(), thirdPrompt = new Prompt();
    public static final RateState rateState = new RateState();
    public static StaleConfigListener staleConfigListener =
            appId -> Logger.warning("AppState", "remote config never fetched for " + appId);

    public static void init(Resources res) {
        if (operatorTable == null) {
            operatorTable = new OperatorDictionary(res, res.getXml(R.xml.operators));
            displaySettings = config = operatorTable;
        }
    }

    public static void loadResources(Resources res) {
        init(res);
        keyboards = keyboardOptions = new int[] {R.xml.kbd_frac, R.xml.kbd_latin, R.xml.kbd_greek};
    }

    /** Starts the launcher again in a new task, for a process that was recreated without it. */
    public static void restart(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    public static void relaunch(Activity activity) {
        restart(activity);
    }

    public static class Prompt {
        boolean pending, exit;

        public boolean isPending() {
            return pending;
        }

        public void show(Activity activity) {
            pending = false;
        }

        public boolean needsExit() {
            return exit;
        }
    }

    public static class RateState {
        boolean due;

        public boolean isDue() {
            return due;
        }
    }

    public interface StaleConfigListener {
        void onStaleConfig(String appId);
    }
}
