/*
 * Captures an id and, when invoked with a connection, returns whatever FunctionDao.queryById
 * yields for that id.
 */
package app.library;

import us.evveno.android.lib.FunctionDao;

public final class ItemQueryById implements kotlin.jvm.functions.Function1 {
    public final long id;

    public ItemQueryById(long id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        return FunctionDao.queryById(this.id, (androidx.sqlite.SQLiteConnection) obj);
    }
}
