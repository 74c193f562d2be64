/*
 * Runs at launch. It clears the saved licence check, settles the no-ads and licence state, starts
 * FracActivity, and may open or queue a rating prompt. shouldFinish always returns true once this
 * is done.
 */
package us.evveno.android.frac;

import android.content.Intent;
import android.content.SharedPreferences;

import app.core.AppState;
import app.core.BuildFlags;
import app.core.LicenseState;
import app.core.NetworkHelper;
import app.core.SettingsUtil;

import notice.LicenseNotifier;

import ui.StartActivityBase;

import us.evveno.android.RateAppActivity;

public class StartActivity extends StartActivityBase {
    @Override
    public void initialize() {
        SharedPreferences prefs = SettingsUtil.getPreferences(this);
        SettingsUtil.saveLicenseCheck(prefs, null);
    }

    @Override
    public boolean shouldFinish() {
        SharedPreferences prefs = SettingsUtil.getPreferences(this);
        // Stores "offline" when no no-ads state has been saved yet, and always in debug builds.
        if (!SettingsUtil.hasNoAdsState(prefs) || BuildFlags.debugMode) {
            SettingsUtil.saveNoAdsState(prefs, "offline");
        }
        LicenseState.loadLicense(prefs);
        // The initial licence check is started only while the network is connected.
        if (NetworkHelper.isConnected(this, null)) {
            LicenseState.startInitialCheck(prefs, this);
        }
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        Intent appIntent = new Intent(this, FracActivity.class);
        appIntent.setFlags(flags);
        startActivity(appIntent);
        if (!BuildFlags.debugMode) {
            LicenseNotifier.show(this, 2, false);
        }
        // && binds tighter than ||, so showRate alone opens the rating screen whatever the licence
        // state.
        if (LicenseState.isActive() && RateAppActivity.shouldRate(prefs) || BuildFlags.showRate) {
            Intent intent = new Intent(this, RateAppActivity.class);
            startActivity(intent);
        }
        // Again && binds first: forceCheck alone qualifies, and it also skips the lcCheck test
        // below, so the rate flags are set whenever it is on.
        if (AppState.rateState.isDue() && LicenseState.isStandardAllowed() || BuildFlags.forceCheck) {
            String lcCheck = prefs.getString("lcCheck", null);
            if (lcCheck == null || BuildFlags.forceCheck) {
                AppState.pendingRate = true;
                AppState.rateDismissed = false;
            }
        }
        return true;
    }
}
