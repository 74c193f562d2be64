package app.library;

import java.util.List;

import us.evveno.android.lib.LibraryManager;

public final class ExpressionListUpdateObserver implements androidx.lifecycle.x_2 {
    public final LibraryManager owner;

    public ExpressionListUpdateObserver(LibraryManager libraryManager) {
        this.owner = libraryManager;
    }

    /**
     * The value must be a List or null; anything else throws ClassCastException.
     */
    @Override
    public final void a(Object obj) {
        LibraryManager.onListUpdated(this.owner, (List) obj);
    }
}
