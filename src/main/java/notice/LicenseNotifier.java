package notice;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import app.core.LicenseState;
import app.core.SettingsUtil;
import us.evveno.android.license.LicenseCheckActivity;

/**
 * Opens the licence screen: at the given step when forced, and at its checking step (1) while the stored
 * licence is one that no licence check has answered yet (no "lcTime").
 */
public abstract class LicenseNotifier {
    public static void show(Activity activity, int step, boolean force) {
        SharedPreferences prefs = SettingsUtil.getPreferences(activity);
        boolean unchecked = LicenseState.isPermanent() && !prefs.contains("lcTime");
        if (force || unchecked) {
            Intent intent = new Intent(activity, LicenseCheckActivity.class);
            intent.putExtra("us.evveno.android.license.extra.STEP", unchecked ? 1 : step);
            activity.startActivity(intent);
        }
    }
}
