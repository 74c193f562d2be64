/*
 * Observer that casts each value to a List and hands it, along with the captured fragment, to
 * LibraryListFragment.onItemsLoaded.
 */
package app.library;

import java.util.List;

import us.evveno.android.lib.LibraryListFragment;

public final class FragmentListObserver implements androidx.lifecycle.Observer {
    public final LibraryListFragment owner;

    public FragmentListObserver(LibraryListFragment libraryListFragment) {
        this.owner = libraryListFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        LibraryListFragment.onItemsLoaded(this.owner, (List) obj);
    }
}
