/*
 * Ties one list row's id to a toggle button. Every checked-state change is forwarded with that id
 * to ItemActions.onToggleChecked, which stores the new status and shows a toast.
 */
package us.evveno.android.lib;

import android.widget.CompoundButton;

public final class LibraryCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LibraryListFragment.ItemActions owner;

    public final long id;

    public LibraryCheckListener(LibraryListFragment.ItemActions owner, long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LibraryListFragment.ItemActions.onToggleChecked(owner, id, buttonView, isChecked);
    }
}
