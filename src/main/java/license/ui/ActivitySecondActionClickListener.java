/*
 * Routes a view click to LicenseCheckActivity.onRetryClick, passing along the activity fixed at
 * construction and the clicked view.
 */
package license.ui;

import android.view.View;

import us.evveno.android.license.LicenseCheckActivity;

public final class ActivitySecondActionClickListener implements View.OnClickListener {
    public final LicenseCheckActivity activity;

    public ActivitySecondActionClickListener(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseCheckActivity.onRetryClick(activity, view);
    }
}
