package us.evveno.android.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.lifecycle.LiveData;
import app.library.CallbackMapper;
import app.library.EntryMapper;
import app.library.EntryTransformer;
import app.library.ExpressionSummary;
import app.library.FunctionRecord;
import data.GetAllLiveQuery;
import data.GetAllQuery;
import data.GetLiveQuery;
import app.library.IdMapper;
import app.library.ItemQueryById;
import app.library.NameMapper;

/**
 * Maps FunctionRecord to the `functions` table. The record field `updated` is stored in the
 * `modified` column. Every bind index below must follow the column order written in that
 * statement's SQL.
 */
public final class FunctionDao implements LibraryDao {
    private final r1.s_2 database;
    private final r1.f_2 insertAdapter;
    private final r1.e_2 updateAdapter;
    private final r1.e_2 statusUpdateAdapter;

    public FunctionDao(r1.s_2 supportDatabase) {
        this.database = supportDatabase;
        this.insertAdapter = new r1.f_2() {
            // Untyped bind entry point; forwards to the typed binder.
            @Override
            protected void a(z1.d_2 statement, Object item) {
                bindInsertValues(statement, (FunctionRecord) item);
            }

            @Override
            protected String b() {
                // nullif turns a bound id of 0 into NULL, so SQLite assigns a fresh rowid instead
                // of inserting row 0. With OR ABORT, a constraint conflict fails the statement and
                // leaves existing rows untouched.
                return "INSERT OR ABORT INTO `functions` (`_id`,`name`,`params`,`expression`,`description`,`modified`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            protected void bindInsertValues(z1.d_2 statement, FunctionRecord item) {
                // An id of 0 becomes NULL through nullif; any other id is inserted as given.
                statement.d(1, item.id);
                if (item.name == null) {
                    statement.h(2);
                } else {
                    statement.I(2, item.name);
                }
                if (item.params == null) {
                    statement.h(3);
                } else {
                    statement.I(3, item.params);
                }
                if (item.expression == null) {
                    statement.h(4);
                } else {
                    statement.I(4, item.expression);
                }
                if (item.description == null) {
                    statement.h(5);
                } else {
                    statement.I(5, item.description);
                }
                // The `updated` field goes into the `modified` column, at position 6.
                statement.d(6, item.updated);
                // Status is widened to long for binding. The readers narrow it back with an int
                // cast.
                statement.d(7, (long) item.status);
            }
        };
        this.updateAdapter = new r1.e_2() {
            // Untyped bind entry point; forwards to the typed binder.
            @Override
            protected void a(z1.d_2 statement, Object item) {
                bindUpdateValues(statement, (FunctionRecord) item);
            }

            @Override
            protected String b() {
                // With OR REPLACE, a uniqueness conflict deletes the other conflicting row rather
                // than failing. `_id` is set to the same value it is matched on, so the key never
                // changes.
                return "UPDATE OR REPLACE `functions` SET `_id` = ?,`name` = ?,`params` = ?,`expression` = ?,`description` = ?,`modified` = ?,`status` = ? WHERE `_id` = ?";
            }

            protected void bindUpdateValues(z1.d_2 statement, FunctionRecord item) {
                statement.d(1, item.id);
                if (item.name == null) {
                    statement.h(2);
                } else {
                    statement.I(2, item.name);
                }
                if (item.params == null) {
                    statement.h(3);
                } else {
                    statement.I(3, item.params);
                }
                if (item.expression == null) {
                    statement.h(4);
                } else {
                    statement.I(4, item.expression);
                }
                if (item.description == null) {
                    statement.h(5);
                } else {
                    statement.I(5, item.description);
                }
                statement.d(6, item.updated);
                statement.d(7, (long) item.status);
                // Parameter 8 is the WHERE key. It must equal parameter 1, or the row's `_id`
                // would be rewritten.
                statement.d(8, item.id);
            }
        };
        this.statusUpdateAdapter = new r1.e_2() {
            // Untyped bind entry point; forwards to the typed binder.
            @Override
            protected void a(z1.d_2 statement, Object item) {
                // The cast throws ClassCastException if anything other than a StatusUpdate reaches
                // this adapter.
                bindUpdateValues(statement, (LibraryDatabase.StatusUpdate) item);
            }

            @Override
            protected String b() {
                // Only status changes here. `_id` is assigned its own value, and a conflict aborts
                // this statement.
                return "UPDATE OR ABORT `functions` SET `_id` = ?,`status` = ? WHERE `_id` = ?";
            }

            protected void bindUpdateValues(z1.d_2 statement, LibraryDatabase.StatusUpdate item) {
                statement.d(1, item.id);
                statement.d(2, (long) item.status);
                statement.d(3, item.id);
            }
        };
    }

    /**
     * Returns null when no row matches. Without ORDER BY, which duplicate name wins is
     * unspecified.
     */
    public static FunctionRecord queryByName(String str, z1.b_2 supportConnection) {
        FunctionRecord functionRecord = null;
        z1.d_2 prepare = supportConnection.K0("SELECT * FROM functions WHERE name = ? LIMIT 1");
        try {
            // A null name binds SQL NULL. `name = NULL` is never true, so a null argument always
            // returns null.
            if (str == null) {
                prepare.h(1);
            } else {
                prepare.I(1, str);
            }
            // All column indices are taken before the first step, so the row loop reuses them.
            // SELECT * means column order is not assumed.
            int columnIndex = w1.j_2.c(prepare, "_id");
            int columnIndex2 = w1.j_2.c(prepare, "name");
            int columnIndex3 = w1.j_2.c(prepare, "params");
            int columnIndex4 = w1.j_2.c(prepare, "expression");
            int columnIndex5 = w1.j_2.c(prepare, "description");
            int columnIndex6 = w1.j_2.c(prepare, "modified");
            int columnIndex7 = w1.j_2.c(prepare, "status");
            // At most one row is read. The record stays null on an empty result.
            if (prepare.C0()) {
                functionRecord = new FunctionRecord();
                functionRecord.id = prepare.getLong(columnIndex);
                if (prepare.isNull(columnIndex2)) {
                    functionRecord.name = null;
                } else {
                    functionRecord.name = prepare.f0(columnIndex2);
                }
                if (prepare.isNull(columnIndex3)) {
                    functionRecord.params = null;
                } else {
                    functionRecord.params = prepare.f0(columnIndex3);
                }
                if (prepare.isNull(columnIndex4)) {
                    functionRecord.expression = null;
                } else {
                    functionRecord.expression = prepare.f0(columnIndex4);
                }
                if (prepare.isNull(columnIndex5)) {
                    functionRecord.description = null;
                } else {
                    functionRecord.description = prepare.f0(columnIndex5);
                }
                functionRecord.updated = prepare.getLong(columnIndex6);
                // Status is read as long and narrowed to int. Values outside int range would be
                // truncated.
                functionRecord.status = (int) prepare.getLong(columnIndex7);
            }
            return functionRecord;
        } finally {
            prepare.close();
        }
    }

    /**
     * Deleting an id that does not exist affects no row and raises no error.
     */
    public static Integer deleteRecordById(long j, z1.b_2 supportConnection) {
        z1.d_2 prepare = supportConnection.K0("DELETE FROM functions WHERE _id = ?");
        try {
            prepare.d(1, j);
            prepare.C0();
            return Integer.valueOf(w1.i_2.b(supportConnection));
        } finally {
            prepare.close();
        }
    }

    /**
     * `_id` is the key, so at most one row matches. Null is returned when none does.
     */
    public static FunctionRecord queryById(long j, z1.b_2 supportConnection) {
        FunctionRecord functionRecord = null;
        z1.d_2 prepare = supportConnection.K0("SELECT * FROM functions WHERE _id = ?");
        try {
            prepare.d(1, j);
            int columnIndex = w1.j_2.c(prepare, "_id");
            int columnIndex2 = w1.j_2.c(prepare, "name");
            int columnIndex3 = w1.j_2.c(prepare, "params");
            int columnIndex4 = w1.j_2.c(prepare, "expression");
            int columnIndex5 = w1.j_2.c(prepare, "description");
            int columnIndex6 = w1.j_2.c(prepare, "modified");
            int columnIndex7 = w1.j_2.c(prepare, "status");
            if (prepare.C0()) {
                functionRecord = new FunctionRecord();
                functionRecord.id = prepare.getLong(columnIndex);
                if (prepare.isNull(columnIndex2)) {
                    functionRecord.name = null;
                } else {
                    functionRecord.name = prepare.f0(columnIndex2);
                }
                if (prepare.isNull(columnIndex3)) {
                    functionRecord.params = null;
                } else {
                    functionRecord.params = prepare.f0(columnIndex3);
                }
                if (prepare.isNull(columnIndex4)) {
                    functionRecord.expression = null;
                } else {
                    functionRecord.expression = prepare.f0(columnIndex4);
                }
                if (prepare.isNull(columnIndex5)) {
                    functionRecord.description = null;
                } else {
                    functionRecord.description = prepare.f0(columnIndex5);
                }
                functionRecord.updated = prepare.getLong(columnIndex6);
                functionRecord.status = (int) prepare.getLong(columnIndex7);
            }
            return functionRecord;
        } finally {
            prepare.close();
        }
    }

    public static Long insertRecord(FunctionDao fDao, final FunctionRecord functionRecord, z1.b_2 supportConnection) {
        return fDao.insertAdapter.c(supportConnection, functionRecord);
    }

    /**
     * An empty table yields an empty mutable list, never null.
     */
    public static List queryAllRecords(z1.b_2 supportConnection) {
        z1.d_2 supportStatement = supportConnection.K0("SELECT * FROM functions");
        try {
            int columnIndex = w1.j_2.c(supportStatement, "_id");
            int columnIndex2 = w1.j_2.c(supportStatement, "name");
            int columnIndex3 = w1.j_2.c(supportStatement, "params");
            int columnIndex4 = w1.j_2.c(supportStatement, "expression");
            int columnIndex5 = w1.j_2.c(supportStatement, "description");
            int columnIndex6 = w1.j_2.c(supportStatement, "modified");
            int columnIndex7 = w1.j_2.c(supportStatement, "status");
            ArrayList list = new ArrayList();
            while (supportStatement.C0()) {
                FunctionRecord functionRecord = new FunctionRecord();
                functionRecord.id = supportStatement.getLong(columnIndex);
                if (supportStatement.isNull(columnIndex2)) {
                    functionRecord.name = null;
                } else {
                    functionRecord.name = supportStatement.f0(columnIndex2);
                }
                if (supportStatement.isNull(columnIndex3)) {
                    functionRecord.params = null;
                } else {
                    functionRecord.params = supportStatement.f0(columnIndex3);
                }
                if (supportStatement.isNull(columnIndex4)) {
                    functionRecord.expression = null;
                } else {
                    functionRecord.expression = supportStatement.f0(columnIndex4);
                }
                if (supportStatement.isNull(columnIndex5)) {
                    functionRecord.description = null;
                } else {
                    functionRecord.description = supportStatement.f0(columnIndex5);
                }
                functionRecord.updated = supportStatement.getLong(columnIndex6);
                functionRecord.status = (int) supportStatement.getLong(columnIndex7);
                list.add(functionRecord);
            }
            return list;
        } finally {
            supportStatement.close();
        }
    }

    public static Integer updateRecord(FunctionDao fDao, final FunctionRecord functionRecord, z1.b_2 supportConnection) {
        return Integer.valueOf(fDao.updateAdapter.c(supportConnection, functionRecord));
    }

    /**
     * Only rows with status 0 are returned. Rows with status 1 appear in queryActiveFormulas but
     * not here.
     */
    public static List queryPendingRecords(z1.b_2 supportConnection) {
        z1.d_2 supportStatement = supportConnection.K0("SELECT * FROM functions WHERE status = 0");
        try {
            int columnIndex = w1.j_2.c(supportStatement, "_id");
            int columnIndex2 = w1.j_2.c(supportStatement, "name");
            int columnIndex3 = w1.j_2.c(supportStatement, "params");
            int columnIndex4 = w1.j_2.c(supportStatement, "expression");
            int columnIndex5 = w1.j_2.c(supportStatement, "description");
            int columnIndex6 = w1.j_2.c(supportStatement, "modified");
            int columnIndex7 = w1.j_2.c(supportStatement, "status");
            ArrayList list = new ArrayList();
            while (supportStatement.C0()) {
                FunctionRecord functionRecord = new FunctionRecord();
                functionRecord.id = supportStatement.getLong(columnIndex);
                if (supportStatement.isNull(columnIndex2)) {
                    functionRecord.name = null;
                } else {
                    functionRecord.name = supportStatement.f0(columnIndex2);
                }
                if (supportStatement.isNull(columnIndex3)) {
                    functionRecord.params = null;
                } else {
                    functionRecord.params = supportStatement.f0(columnIndex3);
                }
                if (supportStatement.isNull(columnIndex4)) {
                    functionRecord.expression = null;
                } else {
                    functionRecord.expression = supportStatement.f0(columnIndex4);
                }
                if (supportStatement.isNull(columnIndex5)) {
                    functionRecord.description = null;
                } else {
                    functionRecord.description = supportStatement.f0(columnIndex5);
                }
                functionRecord.updated = supportStatement.getLong(columnIndex6);
                functionRecord.status = (int) supportStatement.getLong(columnIndex7);
                list.add(functionRecord);
            }
            return list;
        } finally {
            supportStatement.close();
        }
    }

    /**
     * The status write runs for its side effect; the result is always null.
     */
    public static Object updateStatusRecord(FunctionDao fDao, final LibraryDatabase.StatusUpdate statusUpdate, z1.b_2 supportConnection) {
        fDao.statusUpdateAdapter.c(supportConnection, statusUpdate);
        return null;
    }

    public static List queryActiveFormulas(z1.b_2 supportConnection) {
        // Example: name "f" with params "x,y" gives formula "f(x,y)". If name or params is NULL,
        // the whole formula is NULL, because || with NULL yields NULL. `type` is always the
        // constant 'f'. Only status 0 or 1 rows are listed, sorted by name.
        z1.d_2 supportStatement = supportConnection.K0("SELECT _id, name || '(' || params || ')' as formula, description, 'f' as type, status FROM functions WHERE status in (0, 1) ORDER BY name ASC");
        try {
            ArrayList list = new ArrayList();
            while (supportStatement.C0()) {
                ExpressionSummary sVar = new ExpressionSummary();
                // Columns are read by position, so the order in the SELECT list must stay _id,
                // formula, description, type, status.
                sVar.rowId = supportStatement.getLong(0);
                if (supportStatement.isNull(1)) {
                    sVar.name = null;
                } else {
                    // The concatenated formula, not the bare name, goes into
                    // ExpressionSummary.name.
                    sVar.name = supportStatement.f0(1);
                }
                if (supportStatement.isNull(2)) {
                    sVar.description = null;
                } else {
                    sVar.description = supportStatement.f0(2);
                }
                if (supportStatement.isNull(3)) {
                    sVar.type = null;
                } else {
                    sVar.type = supportStatement.f0(3);
                }
                // Status is the fifth column, at index 4, and is narrowed to int.
                sVar.status = (int) supportStatement.getLong(4);
                list.add(sVar);
            }
            return list;
        } finally {
            supportStatement.close();
        }
    }

    /**
     * The returned list is immutable; adding to it throws UnsupportedOperationException.
     */
    public static List emptyRecordList() {
        return Collections.emptyList();
    }

    @Override
    public int update(final FunctionRecord functionRecord) {
        // The result is unboxed, so a null result here would throw NullPointerException.
        return ((Integer) w1.b_2.d(this.database, false, true, new EntryMapper(this, functionRecord))).intValue();
    }

    @Override
    public List getAll() {
        return (List) w1.b_2.d(this.database, true, false, new GetAllQuery());
    }

    @Override
    public LiveData getLive() {
        return this.database.r().l(new String[]{"functions"}, false, new GetLiveQuery());
    }

    @Override
    public FunctionRecord findByName(String str) {
        return (FunctionRecord) w1.b_2.d(this.database, true, false, new NameMapper(str));
    }

    @Override
    public long insert(final FunctionRecord functionRecord) {
        // The boxed Long is unboxed to the primitive return value.
        return ((Long) w1.b_2.d(this.database, false, true, new EntryTransformer(this, functionRecord))).longValue();
    }

    @Override
    public int deleteById(long j) {
        return ((Integer) w1.b_2.d(this.database, false, true, new IdMapper(j))).intValue();
    }

    @Override
    public void runInBackground(final LibraryDatabase.StatusUpdate statusUpdate) {
        w1.b_2.d(this.database, false, true, new CallbackMapper(this, statusUpdate));
    }

    @Override
    public LiveData getByIdLive(long j) {
        // `functions` is the only table name listed, so reads of other tables are not part of what
        // this LiveData is tied to.
        return this.database.r().l(new String[]{"functions"}, false, new ItemQueryById(j));
    }

    @Override
    public LiveData getAllLive() {
        return this.database.r().l(new String[]{"functions"}, false, new GetAllLiveQuery());
    }
}
