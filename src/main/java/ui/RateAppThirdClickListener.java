/*
 * Click listener whose onClick hands its stored RateAppActivity and the clicked view to the static
 * RateAppActivity.handleThirdClick.
 */
package ui;

import android.view.View;

import us.evveno.android.RateAppActivity;

public final class RateAppThirdClickListener implements View.OnClickListener {
    public final RateAppActivity activity;

    public RateAppThirdClickListener(RateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RateAppActivity.handleThirdClick(activity, view);
    }
}
