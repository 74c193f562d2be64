/*
 * Room data access for the expressions table. Each static method prepares one SQL statement on a
 * SQLiteConnection, binds its parameters, maps rows into Expression or ExpressionSummary objects
 * and closes the statement in a finally block. The instance methods wrap those statics in small
 * Function1 objects and hand them to one of two places. Blocking calls go to
 * DBUtil.performBlocking, with writes in a transaction and reads read-only. LiveData calls go to
 * the invalidation tracker, which reruns the function whenever the expressions table changes.
 * Inserts and updates go through two adapters built once in the constructor, which is why those
 * statics take the dao as an argument.
 */
package app.library;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExpressionDao implements ExpressionDao2 {
    /**
     * Source of connections for every blocking call, and of the invalidation tracker behind each
     * LiveData.
     */
    private final RoomDatabase database;
    /**
     * Built once per dao. Its SQL and its bind order must stay in step, because parameters 1 to 6
     * are bound by position in column order.
     */
    private final EntityInsertAdapter insertAdapter;
    /**
     * Runs the UPDATE built below; handle returns how many rows it changed.
     */
    private final EntityDeleteOrUpdateAdapter updateAdapter;

    public ExpressionDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertAdapter() {
            @Override
            protected void bind(SQLiteStatement statement, Object entity) {
                // Room hands the entity over untyped, and the cast routes it to the typed bind
                // below, so any value that is not an Expression throws ClassCastException.
                bind(statement, (Expression) entity);
            }

            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, leaving the key to be generated, while
                // any other id is inserted as given; OR ABORT makes a constraint clash fail the
                // insert.
                return "INSERT OR ABORT INTO `expressions` (`_id`,`name`,`expression`,`description`,`modified`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            protected void bind(SQLiteStatement statement, Expression entity) {
                // Position 1 is `_id`. A new Expression that still holds id 0 reaches the SQL as
                // 0, and nullif converts it there.
                statement.bindLong(1, entity.id);
                String name = entity.name;
                // Each text column binds NULL for a null field instead of passing null to
                // bindText.
                if (name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, name);
                }
                String text = entity.expression;
                if (text == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, text);
                }
                String description = entity.description;
                if (description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, description);
                }
                // modified is a primitive long, so it is never null, and an unset field is stored
                // as 0.
                statement.bindLong(5, entity.modified);
                String type = entity.type;
                if (type == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, type);
                }
            }
        };
        this.updateAdapter = new EntityDeleteOrUpdateAdapter() {
            @Override
            protected void bind(SQLiteStatement statement, Object entity) {
                // Same cast as in the insert adapter; anything other than an Expression throws
                // ClassCastException.
                bind(statement, (Expression) entity);
            }

            @Override
            protected String createQuery() {
                // Parameters 1 to 6 set every column and parameter 7 selects the row; under OR
                // REPLACE, a unique-constraint clash removes the conflicting row instead of
                // failing the update.
                return "UPDATE OR REPLACE `expressions` SET `_id` = ?,`name` = ?,`expression` = ?,`description` = ?,`modified` = ?,`type` = ? WHERE `_id` = ?";
            }

            protected void bind(SQLiteStatement statement, Expression entity) {
                statement.bindLong(1, entity.id);
                String name = entity.name;
                if (name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, name);
                }
                String text = entity.expression;
                if (text == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, text);
                }
                String description = entity.description;
                if (description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, description);
                }
                statement.bindLong(5, entity.modified);
                String type = entity.type;
                if (type == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, type);
                }
                // The WHERE key gets the same id as `_id`, so an update never moves a row to a new
                // id. An Expression whose id matches no row changes nothing, and handle yields 0.
                statement.bindLong(7, entity.id);
            }
        };
    }

    /**
     * Returns the first row whose name and type both equal the arguments, or null when none does.
     * A null argument is bound as NULL, and since `= NULL` is never true in SQL, a null name or
     * type always gives null.
     */
    public static Expression selectByNameAndType(String name, String type, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT * FROM expressions WHERE name = ? AND type = ? LIMIT 1");
        try {
            if (name == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, name);
            }
            if (type == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, type);
            }
            // Column positions are looked up by name in the SELECT * result, so the mapping
            // survives a change in column order; a missing column throws.
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
            int expressionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expression");
            int descriptionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "description");
            int modifiedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "modified");
            int typeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
            Expression result = null;
            // LIMIT 1 allows at most one step. When no row comes back, result stays null.
            if (statement.step()) {
                Expression row = new Expression();
                row.id = statement.getLong(idColumn);
                if (statement.isNull(nameColumn)) {
                    row.name = null;
                } else {
                    row.name = statement.getText(nameColumn);
                }
                if (statement.isNull(expressionColumn)) {
                    row.expression = null;
                } else {
                    row.expression = statement.getText(expressionColumn);
                }
                if (statement.isNull(descriptionColumn)) {
                    row.description = null;
                } else {
                    row.description = statement.getText(descriptionColumn);
                }
                row.modified = statement.getLong(modifiedColumn);
                if (statement.isNull(typeColumn)) {
                    row.type = null;
                } else {
                    row.type = statement.getText(typeColumn);
                }
                result = row;
            }
            return result;
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the rowid reported for the inserted row, which is the generated key when
     * expression.id was 0. It needs a writable connection, which insert obtains through
     * performBlocking.
     */
    public static Long insertExpression(ExpressionDao dao, Expression expression, SQLiteConnection connection) {
        return dao.insertAdapter.insertAndReturnId(connection, expression);
    }

    /**
     * Lists every row as an ExpressionSummary, sorted by name ascending; an empty table gives an
     * empty list. Columns are read by position 0 to 4 in SELECT order, so the alias formula has no
     * effect and the query and getters must change together. The literal 0 gives every summary
     * status 0.
     */
    public static List<ExpressionSummary> getAllSummaries(SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT _id, name as formula, description, type, 0 as status FROM expressions ORDER BY name ASC");
        try {
            List<ExpressionSummary> list = new ArrayList<>();
            while (statement.step()) {
                ExpressionSummary summary = new ExpressionSummary();
                int i = 7 << 0;
                summary.id = statement.getLong(0);
                if (statement.isNull(1)) {
                    summary.name = null;
                } else {
                    summary.name = statement.getText(1);
                }
                if (statement.isNull(2)) {
                    summary.description = null;
                } else {
                    summary.description = statement.getText(2);
                }
                if (statement.isNull(3)) {
                    summary.type = null;
                } else {
                    summary.type = statement.getText(3);
                }
                summary.status = (int) statement.getLong(4);
                list.add(summary);
            }
            return list;
        } finally {
            statement.close();
        }
    }

    /**
     * Same mapping as getAllSummaries, limited to one type. A null type binds NULL, which no row
     * equals, so it returns an empty list rather than the rows whose type is null.
     */
    public static List<ExpressionSummary> getSummariesByType(String type, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT _id, name as formula, description, type, 0 as status FROM expressions WHERE type = ? ORDER BY name ASC");
        try {
            if (type == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, type);
            }
            List<ExpressionSummary> list = new ArrayList<>();
            while (statement.step()) {
                ExpressionSummary summary = new ExpressionSummary();
                summary.id = statement.getLong(0);
                if (statement.isNull(1)) {
                    summary.name = null;
                } else {
                    summary.name = statement.getText(1);
                }
                if (statement.isNull(2)) {
                    summary.description = null;
                } else {
                    summary.description = statement.getText(2);
                }
                if (statement.isNull(3)) {
                    summary.type = null;
                } else {
                    summary.type = statement.getText(3);
                }
                summary.status = (int) statement.getLong(4);
                list.add(summary);
            }
            return list;
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the number of rows the UPDATE changed, which is 0 when no row has expression.id.
     */
    public static Integer updateExpression(ExpressionDao dao, Expression expression, SQLiteConnection connection) {
        return dao.updateAdapter.handle(connection, expression);
    }

    /**
     * Removes the rows whose _id equals id. With no such row, nothing changes and the returned
     * count is 0.
     */
    public static Integer deleteExpression(long id, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("DELETE FROM expressions WHERE _id = ?");
        try {
            // The statement is stepped once; the returned value comes from getTotalChangedRows on the
            // connection, not from the statement.
            statement.bindLong(1, id);
            statement.step();
            return SQLiteConnectionUtil.getTotalChangedRows(connection);
        } finally {
            statement.close();
        }
    }

    /**
     * Maps every row in the order SQLite returns them, since there is no ORDER BY. Unlike the
     * summary queries, it reads columns by name.
     */
    public static List<Expression> getAllExpressions(SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT * FROM expressions");
        try {
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
            int expressionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expression");
            int descriptionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "description");
            int modifiedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "modified");
            int typeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
            List<Expression> list = new ArrayList<>();
            while (statement.step()) {
                Expression expression = new Expression();
                expression.id = statement.getLong(idColumn);
                if (statement.isNull(nameColumn)) {
                    expression.name = null;
                } else {
                    expression.name = statement.getText(nameColumn);
                }
                if (statement.isNull(expressionColumn)) {
                    expression.expression = null;
                } else {
                    expression.expression = statement.getText(expressionColumn);
                }
                if (statement.isNull(descriptionColumn)) {
                    expression.description = null;
                } else {
                    expression.description = statement.getText(descriptionColumn);
                }
                expression.modified = statement.getLong(modifiedColumn);
                if (statement.isNull(typeColumn)) {
                    expression.type = null;
                } else {
                    expression.type = statement.getText(typeColumn);
                }
                list.add(expression);
            }
            return list;
        } finally {
            statement.close();
        }
    }

    /**
     * Looks up one row by _id and maps it the same way selectByNameAndType does. Returns null when
     * the id is absent, and observeById passes that null on to its observers.
     */
    public static Expression getExpressionById(long id, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT * FROM expressions WHERE _id = ?");
        try {
            statement.bindLong(1, id);
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int nameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
            int expressionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expression");
            int descriptionColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "description");
            int modifiedColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "modified");
            int typeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
            Expression result = null;
            if (statement.step()) {
                Expression row = new Expression();
                row.id = statement.getLong(idColumn);
                if (statement.isNull(nameColumn)) {
                    row.name = null;
                } else {
                    row.name = statement.getText(nameColumn);
                }
                if (statement.isNull(expressionColumn)) {
                    row.expression = null;
                } else {
                    row.expression = statement.getText(expressionColumn);
                }
                if (statement.isNull(descriptionColumn)) {
                    row.description = null;
                } else {
                    row.description = statement.getText(descriptionColumn);
                }
                row.modified = statement.getLong(modifiedColumn);
                if (statement.isNull(typeColumn)) {
                    row.type = null;
                } else {
                    row.type = statement.getText(typeColumn);
                }
                result = row;
            }
            return result;
        } finally {
            statement.close();
        }
    }

    /**
     * No type converters are needed, because every column maps to a long or a String.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public int deleteById(long id) {
        // Arguments false and true mean a writable connection inside a transaction; the call
        // blocks the calling thread until the delete is done, then unboxes the count.
        return (Integer) DBUtil.performBlocking(this.database, false, true, new DeleteExpressionQuery(id));
    }

    @Override
    public List<Expression> getAll() {
        // Read-only and outside a transaction; the call blocks until the whole list is built.
        return (List) DBUtil.performBlocking(this.database, true, false, new ListAllExpressionsFunction());
    }

    @Override
    public LiveData observeAll() {
        // The LiveData reruns DefaultFunctionMapper whenever the expressions table is invalidated
        // while it has active observers; false means the query is not run in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"expressions"}, false, new DefaultFunctionMapper());
    }

    @Override
    public LiveData observeById(long id) {
        // Emits the row with this id, or null when it is absent, and recomputes after any change
        // to the expressions table, not only after changes to this row.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"expressions"}, false, new ExpressionByIdQuery(id));
    }

    @Override
    public Expression findByNameAndType(String name, String type) {
        RoomDatabase database = this.database;
        ExpressionByNameAndTypeQuery query = new ExpressionByNameAndTypeQuery(name, type);
        int i = 3 | 0;
        // Blocking read-only lookup; a null name or type yields null, as selectByNameAndType
        // explains.
        return (Expression) DBUtil.performBlocking(database, true, false, query);
    }

    @Override
    public LiveData observeByName(String type) {
        // The type string goes to NamedFunctionMapper, which the LiveData reruns on every change
        // to the expressions table.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"expressions"}, false, new NamedFunctionMapper(type));
    }

    @Override
    public int update(Expression expression) {
        // Writes inside a transaction and returns the changed-row count produced by
        // updateExpression.
        return (Integer) DBUtil.performBlocking(this.database, false, true, new UpdateExpressionQuery(this, expression));
    }

    @Override
    public long insert(Expression expression) {
        // Writes inside a transaction and returns the new row's id; an Expression with id 0 gets a
        // generated key.
        return (Long) DBUtil.performBlocking(this.database, false, true, new InsertExpressionQuery(this, expression));
    }
}
