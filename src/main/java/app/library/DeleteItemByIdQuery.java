package app.library;

import us.evveno.android.lib.LibraryItemDao;

/**
 * Fixes the id at construction; deleteById runs only when i is called.
 */
public final class DeleteItemByIdQuery implements y7.l_2 {
    public final long id;

    public DeleteItemByIdQuery(long id) {
        this.id = id;
    }

    @Override
    public final Object i(Object obj) {
        return LibraryItemDao.deleteById(this.id, (z1.b_2) obj);
    }
}
