/*
 * Defers delivery of a LicenseResult: the checker and result are fixed at construction, and run
 * hands both to LicenseChecker.handleResult.
 */
package license.ui;

import app.license.LicenseResult;
import us.evveno.android.license.LicenseChecker;

public final class LicenseResultRunnable implements Runnable {
    public final LicenseChecker checker;
    public final LicenseResult result;

    public LicenseResultRunnable(LicenseChecker checker, LicenseResult result) {
        this.checker = checker;
        this.result = result;
    }

    @Override
    public final void run() {
        LicenseChecker.handleResult(checker, result);
    }
}
