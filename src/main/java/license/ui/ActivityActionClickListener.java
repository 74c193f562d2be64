/*
 * Routes a view click to LicenseCheckActivity.onCloseClick, passing along the activity fixed at
 * construction and the clicked view.
 */
package license.ui;

import android.view.View;

import us.evveno.android.license.LicenseCheckActivity;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final LicenseCheckActivity activity;

    public ActivityActionClickListener(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseCheckActivity.onCloseClick(activity, view);
    }
}
