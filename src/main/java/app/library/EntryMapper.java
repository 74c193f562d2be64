package app.library;

import us.evveno.android.lib.FunctionDao;

import y7.l_2;
import z1.b_2;

/**
 * Adapts FunctionDao.updateRecord to l_2 by binding the DAO and the record to update ahead of the
 * call.
 */
public final class EntryMapper
implements l_2 {
    public EntryMapper(FunctionDao fs, FunctionRecord fr) {
        owner = fs;
        entry = fr;
    }

    @Override
    public final Object i(Object b) {
        // A non-b_2 argument fails the cast with ClassCastException.
        return FunctionDao.updateRecord(owner, entry, (b_2)b);
    }

    public final FunctionDao owner;

    public final FunctionRecord entry;
}
