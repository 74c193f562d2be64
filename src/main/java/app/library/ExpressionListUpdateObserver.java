/*
 * Observer that casts each emitted value to a List and passes it, with the captured
 * LibraryManager, to LibraryManager.onConstantsChanged.
 */
package app.library;

import java.util.List;

import us.evveno.android.lib.LibraryManager;

public final class ExpressionListUpdateObserver implements androidx.lifecycle.Observer {
    public final LibraryManager owner;

    public ExpressionListUpdateObserver(LibraryManager libraryManager) {
        this.owner = libraryManager;
    }

    @Override
    public final void onChanged(Object obj) {
        LibraryManager.onConstantsChanged(this.owner, (List) obj);
    }
}
