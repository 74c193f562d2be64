package us.evveno.android.license;

import app.license.LicenseResult;
import license.ui.LicenseMessageRunnable;
import license.ui.LicenseResultRunnable;

/**
 * Brings the licence check's answer to the screen, on the UI thread. Only a verified licence records the
 * licensed state (showOffline); any other answer ends not licensed (showSuccess).
 */
public class LicenseChecker {
    private final LicenseCheckActivity activity;

    public LicenseChecker(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    public void onMessage(String message) {
        activity.runOnUiThread(new LicenseMessageRunnable(this, message));
    }

    public void onResult(LicenseResult result) {
        activity.runOnUiThread(new LicenseResultRunnable(this, result));
    }

    public static void showMessage(LicenseChecker checker, String message) {
        checker.activity.showSuccess(message);
    }

    public static void handleResult(LicenseChecker checker, LicenseResult result) {
        if (result == LicenseResult.LICENSED) {
            checker.activity.showOffline();
        } else {
            checker.activity.showSuccess(null);
        }
    }
}
