package app.library;

import us.evveno.android.lib.LibraryDaoImpl;

/**
 * Stateless; a single instance can be reused for every queryAll call.
 */
public final class SelectAllItemsQuery implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object obj) {
        return LibraryDaoImpl.queryAll((androidx.sqlite.SQLiteConnection) obj);
    }
}
