/*
 * Captures a checker and a message so that LicenseChecker.showMessage runs with them later, on
 * whatever thread executes this runnable.
 */
package license.ui;

import us.evveno.android.license.LicenseChecker;

public final class LicenseMessageRunnable implements Runnable {
    public final LicenseChecker checker;
    public final String message;

    public LicenseMessageRunnable(LicenseChecker checker, String message) {
        this.checker = checker;
        this.message = message;
    }

    @Override
    public final void run() {
        LicenseChecker.showMessage(checker, message);
    }
}
