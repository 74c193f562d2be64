/*
 * Captures an id for a deferred LibraryDaoImpl.queryById call on the connection handed to invoke.
 */
package app.library;

import us.evveno.android.lib.LibraryDaoImpl;

public final class SelectItemByIdQuery implements kotlin.jvm.functions.Function1 {
    public final long id;

    public SelectItemByIdQuery(long id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        return LibraryDaoImpl.queryById(this.id, (androidx.sqlite.SQLiteConnection) obj);
    }
}
