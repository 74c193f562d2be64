/*
 * Ties a row id to an action view, so that a click opens that row's details activity through
 * ItemActions.onRowClick.
 */
package us.evveno.android.lib;

import android.view.View;

public final class LibraryClickListener implements View.OnClickListener {
    public final LibraryListFragment.ItemActions owner;

    public final long id;

    public LibraryClickListener(LibraryListFragment.ItemActions owner, long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        LibraryListFragment.ItemActions.onRowClick(owner, id, view);
    }
}
