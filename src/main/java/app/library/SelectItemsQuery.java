package app.library;

import us.evveno.android.lib.LibraryDaoImpl;

/**
 * Stateless; one instance serves every queryStatusZero call.
 */
public final class SelectItemsQuery implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object obj) {
        return LibraryDaoImpl.queryStatusZero((androidx.sqlite.SQLiteConnection) obj);
    }
}
