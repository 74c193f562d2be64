/*
 * Handles a menu item click by calling FracActivity.showLibrary for the held activity and
 * returning its result as the handled flag.
 */
package listeners;

import android.view.MenuItem;

import us.evveno.android.frac.FracActivity;

public final class SaveToLibraryListener implements MenuItem.OnMenuItemClickListener {
    public final FracActivity activity;

    public SaveToLibraryListener(FracActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return FracActivity.showLibrary(activity, item);
    }
}
