/*
 * Receives an activity result from an androidx result launcher and hands it, with the activity
 * given at construction, to FracActivity.onResultReceived.
 */
package listeners;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import us.evveno.android.frac.FracActivity;

public final class UriResultCallback implements ActivityResultCallback<ActivityResult> {
    public final FracActivity activity;

    public UriResultCallback(FracActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        FracActivity.onResultReceived(activity, result);
    }
}
