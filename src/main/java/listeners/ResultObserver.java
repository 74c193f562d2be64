/*
 * Observes a list value and passes each change, cast to List, to FracActivity.showSuggestions for
 * the activity given at construction.
 */
package listeners;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.frac.FracActivity;

public final class ResultObserver implements Observer {
    public final FracActivity activity;

    public ResultObserver(FracActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        FracActivity.showSuggestions(activity, (List) o);
    }
}
