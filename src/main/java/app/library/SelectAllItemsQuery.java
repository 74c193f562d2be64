package app.library;

import us.evveno.android.lib.LibraryItemDao;

/**
 * Stateless; a single instance can be reused for every selectAll call.
 */
public final class SelectAllItemsQuery implements y7.l_2 {
    @Override
    public final Object i(Object obj) {
        return LibraryItemDao.selectAll((z1.b_2) obj);
    }
}
