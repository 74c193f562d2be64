package app.library;

import us.evveno.android.lib.LibraryItemDao;

/**
 * Holds the dao and item so insertItem can run later with only the argument handed to i.
 */
public final class InsertItemQuery implements y7.l_2 {
    public final LibraryItemDao library;
    public final LibraryItem entry;

    public InsertItemQuery(LibraryItemDao libraryItemDao, LibraryItem libraryItem) {
        this.library = libraryItemDao;
        this.entry = libraryItem;
    }

    @Override
    public final Object i(Object obj) {
        return LibraryItemDao.insertItem(this.library, this.entry, (z1.b_2) obj);
    }
}
