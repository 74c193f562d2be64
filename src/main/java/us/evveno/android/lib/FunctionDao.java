/*
 * Reads and writes rows of the SQLite `functions` table for the Room database, mapping each row to
 * a FunctionRecord with seven columns. The static helpers each take an open SQLiteConnection,
 * prepare one SQL statement, bind parameters, step through the results and close the statement in
 * a finally block. The three adapters built in the constructor hold the SQL for insert, full
 * update and status-only update, and the static write helpers reach them through a FunctionDao
 * argument. The instance methods run their work through DBUtil.performBlocking with a read-only
 * flag for queries and a write transaction for changes. The LiveData methods register a query
 * against the `functions` table with Room's invalidation tracker.
 */
package us.evveno.android.lib;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.lifecycle.LiveData;
import app.library.CallbackMapper;
import app.library.EntryMapper;
import app.library.EntryTransformer;
import app.library.ExpressionSummary;
import app.library.FunctionRecord;
import app.library.QueryActiveFormulasFunction;
import app.library.QueryAllRecordsFunction;
import app.library.QueryPendingRecordsFunction;
import app.library.IdMapper;
import app.library.ItemQueryById;
import app.library.NameMapper;

public final class FunctionDao implements LibraryDao {
    /**
     * Room database shared by every instance method; it supplies both the blocking executor and
     * the invalidation tracker behind the LiveData queries.
     */
    private final RoomDatabase database;
    private final EntityInsertAdapter insertAdapter;
    /**
     * Rewrites all seven columns of a row, matched by its own id.
     */
    private final EntityDeleteOrUpdateAdapter updateAdapter;
    /**
     * Changes only `_id` and `status`, using an ItemStatus instead of a full record.
     */
    private final EntityDeleteOrUpdateAdapter statusUpdateAdapter;

    /**
     * Each adapter is built once here and reused for every call, so its SQL text and column order
     * are fixed for the life of this DAO.
     */
    public FunctionDao(RoomDatabase supportDatabase) {
        this.database = supportDatabase;
        this.insertAdapter = new EntityInsertAdapter() {
            // Untyped bind entry point; forwards to the typed binder.
            @Override
            protected void bind(SQLiteStatement statement, Object item) {
                bindInsertValues(statement, (FunctionRecord) item);
            }

            @Override
            protected String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL and passes any other id unchanged, e.g.
                // id 0 becomes NULL while id 7 is written as 7. OR ABORT makes a constraint
                // conflict fail the statement with an exception instead of replacing a row.
                return "INSERT OR ABORT INTO `functions` (`_id`,`name`,`params`,`expression`,`description`,`modified`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            // Parameter positions 1 to 7 must match the column list in the INSERT text above; the
            // four text fields are bound as SQL NULL when they are null.
            protected void bindInsertValues(SQLiteStatement statement, FunctionRecord item) {
                statement.bindLong(1, item.id);
                if (item.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, item.name);
                }
                if (item.params == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, item.params);
                }
                if (item.expression == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, item.expression);
                }
                if (item.description == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, item.description);
                }
                // The record's `updated` field is stored in the `modified` column.
                statement.bindLong(6, item.updated);
                statement.bindLong(7, (long) item.status);
            }
        };
        this.updateAdapter = new EntityDeleteOrUpdateAdapter() {
            // Untyped bind entry point; forwards to the typed binder.
            @Override
            protected void bind(SQLiteStatement statement, Object item) {
                bindUpdateValues(statement, (FunctionRecord) item);
            }

            @Override
            protected String createQuery() {
                // OR REPLACE means that if the new values break a uniqueness constraint, SQLite
                // deletes the conflicting row and then applies the update, instead of failing.
                return "UPDATE OR REPLACE `functions` SET `_id` = ?,`name` = ?,`params` = ?,`expression` = ?,`description` = ?,`modified` = ?,`status` = ? WHERE `_id` = ?";
            }

            // Binds the same seven values in the same order as the insert binder, then binds the
            // id once more for the WHERE clause.
            protected void bindUpdateValues(SQLiteStatement statement, FunctionRecord item) {
                statement.bindLong(1, item.id);
                if (item.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, item.name);
                }
                if (item.params == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, item.params);
                }
                if (item.expression == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, item.expression);
                }
                if (item.description == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, item.description);
                }
                statement.bindLong(6, item.updated);
                statement.bindLong(7, (long) item.status);
                // Parameter 8 is the WHERE key. It is the same id as parameter 1, so this update
                // can rewrite a row's other columns but never move it to a different id.
                statement.bindLong(8, item.id);
            }
        };
        this.statusUpdateAdapter = new EntityDeleteOrUpdateAdapter() {
            // Untyped bind entry point; forwards to the typed binder.
            @Override
            protected void bind(SQLiteStatement statement, Object item) {
                // The cast throws ClassCastException if anything other than an ItemStatus reaches
                // this adapter.
                bindUpdateValues(statement, (LibraryDatabase.ItemStatus) item);
            }

            @Override
            protected String createQuery() {
                // Setting `_id` to the value it is matched on leaves the key as it is; only
                // `status` really changes. OR ABORT makes a constraint failure throw.
                return "UPDATE OR ABORT `functions` SET `_id` = ?,`status` = ? WHERE `_id` = ?";
            }

            // Parameters 1 and 3 both receive item.id, which is what keeps the key unchanged.
            protected void bindUpdateValues(SQLiteStatement statement, LibraryDatabase.ItemStatus item) {
                statement.bindLong(1, item.id);
                statement.bindLong(2, (long) item.status);
                statement.bindLong(3, item.id);
            }
        };
    }

    /**
     * Returns the first row whose name equals str, or null when no row matches.
     */
    public static FunctionRecord queryByName(String str, SQLiteConnection supportConnection) {
        FunctionRecord functionRecord = null;
        SQLiteStatement prepare = supportConnection.prepare("SELECT * FROM functions WHERE name = ? LIMIT 1");
        try {
            // A null name is bound as SQL NULL. In SQL, `name = NULL` is never true, so a null
            // argument always returns null.
            if (str == null) {
                prepare.bindNull(1);
            } else {
                prepare.bindText(1, str);
            }
            // Column positions are looked up by name before stepping, so if the table lacks any of
            // these columns the method throws instead of reading the wrong values.
            int columnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "_id");
            int columnIndex2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "name");
            int columnIndex3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "params");
            int columnIndex4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "expression");
            int columnIndex5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "description");
            int columnIndex6 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "modified");
            int columnIndex7 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "status");
            // Only a single step is taken. An empty result skips the block and leaves
            // functionRecord null.
            if (prepare.step()) {
                functionRecord = new FunctionRecord();
                functionRecord.id = prepare.getLong(columnIndex);
                if (prepare.isNull(columnIndex2)) {
                    functionRecord.name = null;
                } else {
                    functionRecord.name = prepare.getText(columnIndex2);
                }
                if (prepare.isNull(columnIndex3)) {
                    functionRecord.params = null;
                } else {
                    functionRecord.params = prepare.getText(columnIndex3);
                }
                if (prepare.isNull(columnIndex4)) {
                    functionRecord.expression = null;
                } else {
                    functionRecord.expression = prepare.getText(columnIndex4);
                }
                if (prepare.isNull(columnIndex5)) {
                    functionRecord.description = null;
                } else {
                    functionRecord.description = prepare.getText(columnIndex5);
                }
                functionRecord.updated = prepare.getLong(columnIndex6);
                functionRecord.status = (int) prepare.getLong(columnIndex7);
            }
            // The return happens inside try, so the finally block still closes the statement,
            // including when a getter throws.
            return functionRecord;
        } finally {
            prepare.close();
        }
    }

    /**
     * Returns how many rows the DELETE removed: 0 when no row has that id, otherwise 1 for each
     * matching row.
     */
    public static Integer deleteRecordById(long j, SQLiteConnection supportConnection) {
        SQLiteStatement prepare = supportConnection.prepare("DELETE FROM functions WHERE _id = ?");
        try {
            prepare.bindLong(1, j);
            prepare.step();
            // The changed-row count is read on the same connection right after step(), so it
            // reflects this DELETE and not an earlier statement.
            return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(supportConnection));
        } finally {
            prepare.close();
        }
    }

    /**
     * Builds the record the same way as queryByName, but matches on `_id` and returns null when
     * the id is absent.
     */
    public static FunctionRecord queryById(long j, SQLiteConnection supportConnection) {
        FunctionRecord functionRecord = null;
        // There is no LIMIT here, but the code steps only once, so at most one row is read even if
        // several rows match.
        SQLiteStatement prepare = supportConnection.prepare("SELECT * FROM functions WHERE _id = ?");
        try {
            prepare.bindLong(1, j);
            int columnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "_id");
            int columnIndex2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "name");
            int columnIndex3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "params");
            int columnIndex4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "expression");
            int columnIndex5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "description");
            int columnIndex6 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "modified");
            int columnIndex7 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "status");
            if (prepare.step()) {
                functionRecord = new FunctionRecord();
                functionRecord.id = prepare.getLong(columnIndex);
                if (prepare.isNull(columnIndex2)) {
                    functionRecord.name = null;
                } else {
                    functionRecord.name = prepare.getText(columnIndex2);
                }
                if (prepare.isNull(columnIndex3)) {
                    functionRecord.params = null;
                } else {
                    functionRecord.params = prepare.getText(columnIndex3);
                }
                if (prepare.isNull(columnIndex4)) {
                    functionRecord.expression = null;
                } else {
                    functionRecord.expression = prepare.getText(columnIndex4);
                }
                if (prepare.isNull(columnIndex5)) {
                    functionRecord.description = null;
                } else {
                    functionRecord.description = prepare.getText(columnIndex5);
                }
                functionRecord.updated = prepare.getLong(columnIndex6);
                functionRecord.status = (int) prepare.getLong(columnIndex7);
            }
            return functionRecord;
        } finally {
            prepare.close();
        }
    }

    /**
     * Returns the id that SQLite reports for the inserted row, so a record passed in with id 0
     * comes back with the key it was actually given.
     */
    public static Long insertRecord(FunctionDao fDao, final FunctionRecord functionRecord, SQLiteConnection supportConnection) {
        return fDao.insertAdapter.insertAndReturnId(supportConnection, functionRecord);
    }

    /**
     * Reads every row of the table, in whatever order SQLite returns them, into a new list of
     * FunctionRecord; an empty table gives an empty, mutable list.
     */
    public static List queryAllRecords(SQLiteConnection supportConnection) {
        SQLiteStatement supportStatement = supportConnection.prepare("SELECT * FROM functions");
        try {
            int columnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "_id");
            int columnIndex2 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "name");
            int columnIndex3 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "params");
            int columnIndex4 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "expression");
            int columnIndex5 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "description");
            int columnIndex6 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "modified");
            int columnIndex7 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "status");
            // The list is created only after every column index has been resolved, so a missing
            // column throws before any rows are read.
            ArrayList list = new ArrayList();
            while (supportStatement.step()) {
                FunctionRecord functionRecord = new FunctionRecord();
                functionRecord.id = supportStatement.getLong(columnIndex);
                if (supportStatement.isNull(columnIndex2)) {
                    functionRecord.name = null;
                } else {
                    functionRecord.name = supportStatement.getText(columnIndex2);
                }
                if (supportStatement.isNull(columnIndex3)) {
                    functionRecord.params = null;
                } else {
                    functionRecord.params = supportStatement.getText(columnIndex3);
                }
                if (supportStatement.isNull(columnIndex4)) {
                    functionRecord.expression = null;
                } else {
                    functionRecord.expression = supportStatement.getText(columnIndex4);
                }
                if (supportStatement.isNull(columnIndex5)) {
                    functionRecord.description = null;
                } else {
                    functionRecord.description = supportStatement.getText(columnIndex5);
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
     * Returns the number of rows the update changed: 0 when no row has the record's id.
     */
    public static Integer updateRecord(FunctionDao fDao, final FunctionRecord functionRecord, SQLiteConnection supportConnection) {
        return Integer.valueOf(fDao.updateAdapter.handle(supportConnection, functionRecord));
    }

    /**
     * Same row mapping as queryAllRecords, but only rows whose status is 0.
     */
    public static List queryPendingRecords(SQLiteConnection supportConnection) {
        SQLiteStatement supportStatement = supportConnection.prepare("SELECT * FROM functions WHERE status = 0");
        try {
            int columnIndex = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "_id");
            int columnIndex2 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "name");
            int columnIndex3 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "params");
            int columnIndex4 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "expression");
            int columnIndex5 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "description");
            int columnIndex6 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "modified");
            int columnIndex7 = SQLiteStatementUtil.getColumnIndexOrThrow(supportStatement, "status");
            ArrayList list = new ArrayList();
            while (supportStatement.step()) {
                FunctionRecord functionRecord = new FunctionRecord();
                functionRecord.id = supportStatement.getLong(columnIndex);
                if (supportStatement.isNull(columnIndex2)) {
                    functionRecord.name = null;
                } else {
                    functionRecord.name = supportStatement.getText(columnIndex2);
                }
                if (supportStatement.isNull(columnIndex3)) {
                    functionRecord.params = null;
                } else {
                    functionRecord.params = supportStatement.getText(columnIndex3);
                }
                if (supportStatement.isNull(columnIndex4)) {
                    functionRecord.expression = null;
                } else {
                    functionRecord.expression = supportStatement.getText(columnIndex4);
                }
                if (supportStatement.isNull(columnIndex5)) {
                    functionRecord.description = null;
                } else {
                    functionRecord.description = supportStatement.getText(columnIndex5);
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
     * Applies a status-only update through statusUpdateAdapter. The changed-row count from handle
     * is discarded.
     */
    public static Object updateStatusRecord(FunctionDao fDao, final LibraryDatabase.ItemStatus statusUpdate, SQLiteConnection supportConnection) {
        fDao.statusUpdateAdapter.handle(supportConnection, statusUpdate);
        // The result is always null; the Object return type lets this method be used where a
        // value-returning function is expected.
        return null;
    }

    /**
     * Builds a summary list for rows with status 0 or 1, sorted by name, for a view that does not
     * need every column.
     */
    public static List queryActiveFormulas(SQLiteConnection supportConnection) {
        // Concatenation with || gives NULL if name or params is NULL. For example, name "sq" with
        // params "x" gives "sq(x)", but a NULL params makes the whole formula NULL. The constant
        // 'f' fills the type column on every row.
        SQLiteStatement supportStatement = supportConnection.prepare("SELECT _id, name || '(' || params || ')' as formula, description, 'f' as type, status FROM functions WHERE status in (0, 1) ORDER BY name ASC");
        try {
            ArrayList list = new ArrayList();
            while (supportStatement.step()) {
                ExpressionSummary sVar = new ExpressionSummary();
                // Columns are read by position, 0 to 4, so their order must stay the same as the
                // SELECT list: _id, formula, description, type, status.
                sVar.id = supportStatement.getLong(0);
                // The concatenated formula, not the raw name column, is stored in the summary's
                // name field.
                if (supportStatement.isNull(1)) {
                    sVar.name = null;
                } else {
                    sVar.name = supportStatement.getText(1);
                }
                if (supportStatement.isNull(2)) {
                    sVar.description = null;
                } else {
                    sVar.description = supportStatement.getText(2);
                }
                // The type column is the literal 'f', so this null branch is never taken for rows
                // from this query.
                if (supportStatement.isNull(3)) {
                    sVar.type = null;
                } else {
                    sVar.type = supportStatement.getText(3);
                }
                sVar.status = (int) supportStatement.getLong(4);
                list.add(sVar);
            }
            return list;
        } finally {
            supportStatement.close();
        }
    }

    /**
     * Returns the shared immutable empty list from Collections, so a caller that tries to add to
     * it gets an exception.
     */
    public static List emptyRecordList() {
        return Collections.emptyList();
    }

    @Override
    public int update(final FunctionRecord functionRecord) {
        // Runs in a write transaction (not read-only) and unboxes the Integer that the EntryMapper
        // block returns into the changed-row count.
        return ((Integer) DBUtil.performBlocking(this.database, false, true, new EntryMapper(this, functionRecord))).intValue();
    }

    @Override
    public List getAll() {
        // Runs as a read-only call without a transaction, and blocks the calling thread until the
        // list is ready.
        return (List) DBUtil.performBlocking(this.database, true, false, new QueryAllRecordsFunction());
    }

    @Override
    public LiveData getLive() {
        // The LiveData re-runs its query whenever Room marks the `functions` table as changed, so
        // observers see updates without polling.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"functions"}, false, new QueryPendingRecordsFunction());
    }

    @Override
    public FunctionRecord findByName(String str) {
        // Blocks while looking up one record by name; the result may be null, so callers need to
        // check it before using it.
        return (FunctionRecord) DBUtil.performBlocking(this.database, true, false, new NameMapper(str));
    }

    @Override
    public long insert(final FunctionRecord functionRecord) {
        // Unboxes the Long row id produced inside the write transaction. If the block returned
        // null, this would throw a NullPointerException.
        return ((Long) DBUtil.performBlocking(this.database, false, true, new EntryTransformer(this, functionRecord))).longValue();
    }

    @Override
    public int deleteById(long j) {
        // The delete runs inside a write transaction, and the Integer count is unboxed for the
        // caller.
        return ((Integer) DBUtil.performBlocking(this.database, false, true, new IdMapper(j))).intValue();
    }

    @Override
    public void apply(final LibraryDatabase.ItemStatus statusUpdate) {
        // Whatever the block returns is ignored, because this method returns nothing.
        DBUtil.performBlocking(this.database, false, true, new CallbackMapper(this, statusUpdate));
    }

    @Override
    public LiveData getByIdLive(long j) {
        // The id is captured when this is called; the LiveData re-queries for that same id after
        // each change to the `functions` table.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"functions"}, false, new ItemQueryById(j));
    }

    @Override
    public LiveData getAllLive() {
        // Watches the same `functions` table as the other LiveData methods, but produces values
        // through QueryActiveFormulasFunction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"functions"}, false, new QueryActiveFormulasFunction());
    }
}
