/*
 * Deferred action that starts an activity for a result from the stored activity, using the stored
 * intent and request code.
 */
package service.connect;

import android.app.Activity;
import android.content.Intent;

final class ActivityLaunchTask extends ActivityAction {
    final int requestCode;
    final Activity activity;
    final Intent intent;

    ActivityLaunchTask(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void launch() {
        // A null intent makes launch do nothing.
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
