package app.library;

import us.evveno.android.lib.FunctionDao;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

/**
 * Adapts FunctionDao.updateRecord to Function1 by binding the DAO and the record to update ahead of the
 * call.
 */
public final class EntryMapper
implements Function1 {
    public EntryMapper(FunctionDao fs, FunctionRecord fr) {
        owner = fs;
        entry = fr;
    }

    @Override
    public final Object invoke(Object b) {
        // A non-SQLiteConnection argument fails the cast with ClassCastException.
        return FunctionDao.updateRecord(owner, entry, (SQLiteConnection)b);
    }

    public final FunctionDao owner;

    public final FunctionRecord entry;
}
