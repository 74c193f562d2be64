package app.library;

import us.evveno.android.lib.LibraryDaoImpl;

/**
 * first and second are passed to queryByName in that order; swapping them changes the
 * lookup.
 */
public final class SelectItemByNameAndTypeQuery implements kotlin.jvm.functions.Function1 {
    public final String first;
    public final String second;

    public SelectItemByNameAndTypeQuery(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        return LibraryDaoImpl.queryByName(this.first, this.second, (androidx.sqlite.SQLiteConnection) obj);
    }
}
