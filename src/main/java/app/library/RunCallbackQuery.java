package app.library;

import us.evveno.android.lib.LibraryDatabase;
import us.evveno.android.lib.LibraryDaoImpl;

/**
 * Holds the dao and callback so runStatusUpdate can run later with only the argument handed to invoke.
 */
public final class RunCallbackQuery implements kotlin.jvm.functions.Function1 {
    public final LibraryDaoImpl library;
    public final LibraryDatabase.ItemStatus callback;

    public RunCallbackQuery(LibraryDaoImpl libraryItemDao, LibraryDatabase.ItemStatus callback) {
        this.library = libraryItemDao;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        return LibraryDaoImpl.runStatusUpdate(this.library, this.callback, (androidx.sqlite.SQLiteConnection) obj);
    }
}
