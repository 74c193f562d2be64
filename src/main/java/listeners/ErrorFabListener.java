/*
 * Forwards a click on a view to FracActivity.showErrorInfo, along with the activity given at
 * construction.
 */
package listeners;

import android.view.View;

import us.evveno.android.frac.FracActivity;

public final class ErrorFabListener implements View.OnClickListener {
    public final FracActivity activity;

    public ErrorFabListener(FracActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FracActivity.showErrorInfo(activity, view);
    }
}
