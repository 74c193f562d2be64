package app.library;

import us.evveno.android.lib.LibraryDatabase;
import us.evveno.android.lib.LibraryItemDao;

/**
 * Holds the dao and callback so runCallback can run later with only the argument handed to i.
 */
public final class RunCallbackQuery implements y7.l_2 {
    public final LibraryItemDao library;
    public final LibraryDatabase.Callback callback;

    public RunCallbackQuery(LibraryItemDao libraryItemDao, LibraryDatabase.Callback callback) {
        this.library = libraryItemDao;
        this.callback = callback;
    }

    @Override
    public final Object i(Object obj) {
        return LibraryItemDao.runCallback(this.library, this.callback, (z1.b_2) obj);
    }
}
