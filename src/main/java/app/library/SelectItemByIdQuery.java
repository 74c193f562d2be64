package app.library;

import us.evveno.android.lib.LibraryItemDao;

/**
 * Fixes the id at construction so the select runs later for that id.
 */
public final class SelectItemByIdQuery implements y7.l_2 {
    public final long id;

    public SelectItemByIdQuery(long id) {
        this.id = id;
    }

    @Override
    public final Object i(Object obj) {
        return LibraryItemDao.selectById(this.id, (z1.b_2) obj);
    }
}
