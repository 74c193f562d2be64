package app.library;

import us.evveno.android.lib.LibraryItemDao;

/**
 * Stateless; one instance can be reused for every summaries query.
 */
public final class SelectItemSummariesQuery implements y7.l_2 {
    @Override
    public final Object i(Object obj) {
        return LibraryItemDao.selectSummaries((z1.b_2) obj);
    }
}
