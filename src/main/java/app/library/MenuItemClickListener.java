package app.library;

import android.view.MenuItem;

import us.evveno.android.lib.BaseLibraryActivity;

public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final BaseLibraryActivity activity;

    public MenuItemClickListener(BaseLibraryActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the activity's result unchanged, so that method decides whether the click is
     * consumed.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return BaseLibraryActivity.onMenuItemClicked(this.activity, menuItem);
    }
}
