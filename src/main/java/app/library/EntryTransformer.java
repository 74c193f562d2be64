package app.library;

import us.evveno.android.lib.FunctionDao;

import y7.l_2;
import z1.b_2;

/**
 * Binds the DAO and the record to insert so FunctionDao.insertRecord runs as an l_2.
 */
public final class EntryTransformer
implements l_2 {
    public EntryTransformer(FunctionDao fs, FunctionRecord fr) {
        owner = fs;
        entry = fr;
    }

    @Override
    public final Object i(Object b) {
        // The argument must be a b_2, or the cast throws.
        return FunctionDao.insertRecord(owner, entry, (b_2)b);
    }

    public final FunctionDao owner;

    public final FunctionRecord entry;
}
