/*
 * Handles a menu item click by calling FracActivity.saveAsText for the held activity and returning
 * its result as the handled flag.
 */
package listeners;

import android.view.MenuItem;

import us.evveno.android.frac.FracActivity;

public final class LoadAsTextListener implements MenuItem.OnMenuItemClickListener {
    public final FracActivity activity;

    public LoadAsTextListener(FracActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return FracActivity.saveAsText(activity, item);
    }
}
