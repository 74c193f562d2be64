package app.library;

import us.evveno.android.lib.FunctionDao;
import us.evveno.android.lib.LibraryDatabase;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

/**
 * Binds the DAO and a LibraryDatabase.ItemStatus so FunctionDao.updateStatusRecord can run as a Function1.
 */
public final class CallbackMapper
implements Function1 {
    public CallbackMapper(FunctionDao fs, LibraryDatabase.ItemStatus a) {
        owner = fs;
        callback = a;
    }

    @Override
    public final Object invoke(Object b) {
        // The argument must be a SQLiteConnection, or the cast throws.
        return FunctionDao.updateStatusRecord(owner, callback, (SQLiteConnection)b);
    }

    public final FunctionDao owner;

    public final LibraryDatabase.ItemStatus callback;
}
