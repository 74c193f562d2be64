/*
 * Observes LoaderInfo changes and passes each, cast from Object, to FracActivity.updateState for
 * the activity given at construction.
 */
package listeners;

import androidx.lifecycle.Observer;

import app.core.LoaderInfo;

import us.evveno.android.frac.FracActivity;

public final class ErrorObserver implements Observer {
    public final FracActivity activity;

    public ErrorObserver(FracActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        FracActivity.updateState(activity, (LoaderInfo) o);
    }
}
