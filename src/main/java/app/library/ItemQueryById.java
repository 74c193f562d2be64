package app.library;

import us.evveno.android.lib.FunctionDao;

/**
 * Fixes the id at construction so queryById runs later for that id.
 */
public final class ItemQueryById implements y7.l_2 {
    public final long id;

    public ItemQueryById(long id) {
        this.id = id;
    }

    @Override
    public final Object i(Object obj) {
        return FunctionDao.queryById(this.id, (z1.b_2) obj);
    }
}
