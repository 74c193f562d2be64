/*
 * Handles a menu item click by calling FracActivity.loadFromLibrary for the held activity and
 * returning its result as the handled flag.
 */
package listeners;

import android.view.MenuItem;

import us.evveno.android.frac.FracActivity;

public final class LoadFromLibraryListener implements MenuItem.OnMenuItemClickListener {
    public final FracActivity activity;

    public LoadFromLibraryListener(FracActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return FracActivity.loadFromLibrary(activity, item);
    }
}
