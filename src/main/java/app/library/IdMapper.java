package app.library;

import us.evveno.android.lib.FunctionDao;

import y7.l_2;
import z1.b_2;

/**
 * Binds a record id so FunctionDao.deleteRecordById can run as an l_2.
 */
public final class IdMapper
implements l_2 {
    public IdMapper(long l) {
        id = l;
    }

    @Override
    public final Object i(Object b) {
        return FunctionDao.deleteRecordById(id, (b_2)b);
    }

    public final long id;
}
