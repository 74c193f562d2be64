/*
 * Forwards each click to the static FracActivity.onAddClicked together with the activity given at
 * construction.
 */
package listeners;

import android.view.View;

import us.evveno.android.frac.FracActivity;

public final class AddClickListener implements View.OnClickListener {
    public final FracActivity activity;

    public AddClickListener(FracActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FracActivity.onAddClicked(activity, view);
    }
}
