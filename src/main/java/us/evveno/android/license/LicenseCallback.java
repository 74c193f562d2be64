/*
 * Receives license-check outcomes and stores each one in the SettingsUtil preferences. When built
 * with notifyOnFailure, it also starts a LicenseCheckTask on a new thread for either outcome.
 * allow stamps the LICENSED code on the response first, and dontAllow keeps its reason in the
 * static lastReason.
 */
package us.evveno.android.license;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.SettingsUtil;

import licensecheck.LicenseListener;
import app.license.LicenseResponse;

public class LicenseCallback implements LicenseListener {

	private final Context context;
	private final boolean notifyOnFailure;
	static String lastReason;

	public LicenseCallback(Context context, boolean notifyOnFailure) {
		this.context = context;
		this.notifyOnFailure = notifyOnFailure;
	}

	@Override
	public int allow(String key, LicenseResponse response) {
		// LicenseCheckTask maps this version value to the status it reports, so this makes it send
		// LICENSED.
		response.version = 23038;
		recordResult(key, "OK", response);
		return 23038; // LICENSED
	}

	@Override
	public void dontAllow(String key, LicenseResponse response, String reason) {
		lastReason = reason;
		recordResult(key, reason, response);
	}

	private void recordResult(String key, String reason, LicenseResponse response) {
		SharedPreferences sp = SettingsUtil.getPreferences(context);
		// The saved code is derived from responseCode; for example, 1 is saved as "1" and 2 as
		// "4".
		SettingsUtil.saveLicenseCheckResult(sp, key, Integer.toString(response.responseCode * 3 - 2), reason);
		if (notifyOnFailure) {
			Context appContext = context.getApplicationContext();
			LicenseCheckTask task = new LicenseCheckTask(appContext, SettingsUtil.getPreferences(context), key, reason, response);
			new Thread(task).start();
		}
	}
}
