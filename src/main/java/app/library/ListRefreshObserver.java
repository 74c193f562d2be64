package app.library;

import java.util.List;

import us.evveno.android.lib.LibraryManager;

public final class ListRefreshObserver implements androidx.lifecycle.x_2 {
    public final LibraryManager owner;

    public ListRefreshObserver(LibraryManager libraryManager) {
        this.owner = libraryManager;
    }

    /**
     * Forwards to onListRefreshed; a value that is not a List throws ClassCastException.
     */
    @Override
    public final void a(Object obj) {
        LibraryManager.onListRefreshed(this.owner, (List) obj);
    }
}
