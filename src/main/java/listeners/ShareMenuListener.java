/*
 * Handles a menu item click by passing the held activity, the Intent fixed at construction and the
 * item to FracActivity.onSaveRequested, and returning its result as the handled flag.
 */
package listeners;

import android.content.Intent;
import android.view.MenuItem;

import us.evveno.android.frac.FracActivity;

public final class ShareMenuListener implements MenuItem.OnMenuItemClickListener {
    public final FracActivity activity;
    public final Intent intent;

    public ShareMenuListener(FracActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return FracActivity.onSaveRequested(activity, intent, item);
    }
}
