package app.library;

import java.util.List;

import us.evveno.android.lib.LibraryManager;

public final class ListRefreshObserver implements androidx.lifecycle.Observer {
    public final LibraryManager owner;

    public ListRefreshObserver(LibraryManager libraryManager) {
        this.owner = libraryManager;
    }

    /**
     * Forwards to onFunctionsChanged; a value that is not a List throws ClassCastException.
     */
    @Override
    public final void onChanged(Object obj) {
        LibraryManager.onFunctionsChanged(this.owner, (List) obj);
    }
}
