package app.library;

import us.evveno.android.lib.FunctionDao;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

/**
 * Binds the DAO and the record to insert so FunctionDao.insertRecord runs as a Function1.
 */
public final class EntryTransformer
implements Function1 {
    public EntryTransformer(FunctionDao fs, FunctionRecord fr) {
        owner = fs;
        entry = fr;
    }

    @Override
    public final Object invoke(Object b) {
        // The argument must be a SQLiteConnection, or the cast throws.
        return FunctionDao.insertRecord(owner, entry, (SQLiteConnection)b);
    }

    public final FunctionDao owner;

    public final FunctionRecord entry;
}
