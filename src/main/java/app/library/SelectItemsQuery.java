package app.library;

import us.evveno.android.lib.LibraryItemDao;

/**
 * Stateless; one instance serves every selectItems call.
 */
public final class SelectItemsQuery implements y7.l_2 {
    @Override
    public final Object i(Object obj) {
        return LibraryItemDao.selectItems((z1.b_2) obj);
    }
}
