package app.library;

import us.evveno.android.lib.LibraryItemDao;

/**
 * first and second are passed to selectByNameAndType in that order; swapping them changes the
 * lookup.
 */
public final class SelectItemByNameAndTypeQuery implements y7.l_2 {
    public final String first;
    public final String second;

    public SelectItemByNameAndTypeQuery(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object i(Object obj) {
        return LibraryItemDao.selectByNameAndType(this.first, this.second, (z1.b_2) obj);
    }
}
