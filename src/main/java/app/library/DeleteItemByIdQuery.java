package app.library;

import us.evveno.android.lib.LibraryDaoImpl;

/**
 * Fixes the id at construction; runDelete runs only when invoke is called.
 */
public final class DeleteItemByIdQuery implements kotlin.jvm.functions.Function1 {
    public final long id;

    public DeleteItemByIdQuery(long id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        return LibraryDaoImpl.runDelete(this.id, (androidx.sqlite.SQLiteConnection) obj);
    }
}
