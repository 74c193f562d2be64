/*
 * Routes a view click to LicenseCheckActivity.onBackClick, passing along the activity fixed at
 * construction and the clicked view.
 */
package license.ui;

import android.view.View;

import us.evveno.android.license.LicenseCheckActivity;

public final class ActivityThirdActionClickListener implements View.OnClickListener {
    public final LicenseCheckActivity activity;

    public ActivityThirdActionClickListener(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseCheckActivity.onBackClick(activity, view);
    }
}
