/*
 * Menu click listener that passes the item and the captured LibraryBaseActivity to
 * LibraryBaseActivity.launchFilePicker, whose boolean result tells the menu whether the click was
 * consumed.
 */
package app.library;

import android.view.MenuItem;

import us.evveno.android.lib.LibraryBaseActivity;

public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final LibraryBaseActivity activity;

    public MenuItemClickListener(LibraryBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return LibraryBaseActivity.launchFilePicker(this.activity, menuItem);
    }
}
