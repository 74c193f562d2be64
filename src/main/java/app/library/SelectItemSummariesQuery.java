/*
 * Stateless Room block that returns the result of LibraryDaoImpl.queryFormulas for the given
 * connection.
 */
package app.library;

import us.evveno.android.lib.LibraryDaoImpl;

public final class SelectItemSummariesQuery implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object obj) {
        return LibraryDaoImpl.queryFormulas((androidx.sqlite.SQLiteConnection) obj);
    }
}
