/*
 * Passes the Uri from an activity result to FracActivity.onUriPicked along with the activity given
 * at construction.
 */
package listeners;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import us.evveno.android.frac.FracActivity;

public final class ContentUriCallback implements ActivityResultCallback<Uri> {
    public final FracActivity activity;

    public ContentUriCallback(FracActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        FracActivity.onUriPicked(activity, uri);
    }
}
