/*
 * Click listener that stores a RateAppActivity and, on each click, forwards it with the view to
 * RateAppActivity.handleSecondClick.
 */
package ui;

import android.view.View;

import us.evveno.android.RateAppActivity;

public final class RateAppSecondClickListener implements View.OnClickListener {
    public final RateAppActivity activity;

    public RateAppSecondClickListener(RateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RateAppActivity.handleSecondClick(activity, view);
    }
}
