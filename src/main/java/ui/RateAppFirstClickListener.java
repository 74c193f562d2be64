/*
 * Click listener that passes its stored RateAppActivity and the clicked view to the static
 * RateAppActivity.handleFirstClick on each click.
 */
package ui;

import android.view.View;

import us.evveno.android.RateAppActivity;

public final class RateAppFirstClickListener implements View.OnClickListener {
    public final RateAppActivity activity;

    public RateAppFirstClickListener(RateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RateAppActivity.handleFirstClick(activity, view);
    }
}
