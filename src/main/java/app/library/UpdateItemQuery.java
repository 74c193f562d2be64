package app.library;

import us.evveno.android.lib.LibraryItemDao;

/**
 * Holds the dao and item so updateItem runs later with only the argument handed to i.
 */
public final class UpdateItemQuery implements y7.l_2 {
    public final LibraryItemDao library;
    public final LibraryItem entry;

    public UpdateItemQuery(LibraryItemDao libraryItemDao, LibraryItem libraryItem) {
        this.library = libraryItemDao;
        this.entry = libraryItem;
    }

    @Override
    public final Object i(Object obj) {
        return LibraryItemDao.updateItem(this.library, this.entry, (z1.b_2) obj);
    }
}
