package app.library;

import us.evveno.android.lib.FunctionDao;
import us.evveno.android.lib.LibraryDatabase;

import y7.l_2;
import z1.b_2;

/**
 * Binds the DAO and a LibraryDatabase.Task so FunctionDao.updateStatusRecord can run as an l_2.
 */
public final class CallbackMapper
implements l_2 {
    public CallbackMapper(FunctionDao fs, LibraryDatabase.Task a) {
        owner = fs;
        callback = a;
    }

    @Override
    public final Object i(Object b) {
        // The argument must be a b_2, or the cast throws.
        return FunctionDao.updateStatusRecord(owner, callback, (b_2)b);
    }

    public final FunctionDao owner;

    public final LibraryDatabase.Task callback;
}
