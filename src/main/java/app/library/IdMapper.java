package app.library;

import us.evveno.android.lib.FunctionDao;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

/**
 * Binds a record id so FunctionDao.deleteRecordById can run as a Function1.
 */
public final class IdMapper
implements Function1 {
    public IdMapper(long l) {
        id = l;
    }

    @Override
    public final Object invoke(Object b) {
        return FunctionDao.deleteRecordById(id, (SQLiteConnection)b);
    }

    public final long id;
}
