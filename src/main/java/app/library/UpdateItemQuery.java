package app.library;

import us.evveno.android.lib.LibraryDaoImpl;

/**
 * Holds the dao and item so runUpdate runs later with only the argument handed to invoke.
 */
public final class UpdateItemQuery implements kotlin.jvm.functions.Function1 {
    public final LibraryDaoImpl library;
    public final LibraryItem entry;

    public UpdateItemQuery(LibraryDaoImpl libraryItemDao, LibraryItem libraryItem) {
        this.library = libraryItemDao;
        this.entry = libraryItem;
    }

    @Override
    public final Object invoke(Object obj) {
        return LibraryDaoImpl.runUpdate(this.library, this.entry, (androidx.sqlite.SQLiteConnection) obj);
    }
}
