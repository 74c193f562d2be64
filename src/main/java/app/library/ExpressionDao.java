package app.library;

import androidx.lifecycle.u_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps rows of the expressions table to Expression. Every query method closes its statement in
 * finally, even when binding or reading throws.
 */
public final class ExpressionDao implements ExpressionDao2 {
    private final r1.s_2 database;
    private final r1.f_2 insertAdapter;
    private final r1.e_2 updateAdapter;

    public ExpressionDao(r1.s_2 database) {
        this.database = database;
        // The insert adapter binds six columns in the order listed in its SQL.
        this.insertAdapter = new r1.f_2() {
            @Override
            protected void a(z1.d_2 statement, Object entity) {
                bind(statement, (Expression) entity);
            }

            @Override
            protected String b() {
                // nullif turns an id of 0 into NULL, so a new Expression whose id still holds the
                // Java default is inserted without an explicit key of 0. OR ABORT makes a
                // constraint conflict fail the statement instead of replacing a row.
                return "INSERT OR ABORT INTO `expressions` (`_id`,`name`,`expression`,`description`,`modified`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            protected void bind(z1.d_2 statement, Expression entity) {
                // Positions are 1-based and must follow the column list: 1 _id, 2 name, 3
                // expression, 4 description, 5 modified, 6 type.
                statement.d(1, entity.id);
                String name = entity.name;
                if (name == null) {
                    statement.h(2);
                } else {
                    statement.I(2, name);
                }
                String text = entity.expression;
                if (text == null) {
                    statement.h(3);
                } else {
                    statement.I(3, text);
                }
                String description = entity.description;
                if (description == null) {
                    statement.h(4);
                } else {
                    statement.I(4, description);
                }
                statement.d(5, entity.modified);
                String type = entity.type;
                if (type == null) {
                    statement.h(6);
                } else {
                    statement.I(6, type);
                }
            }
        };
        // The update adapter uses the same six bindings as the insert, plus the key for the WHERE
        // clause.
        this.updateAdapter = new r1.e_2() {
            @Override
            protected void a(z1.d_2 statement, Object entity) {
                bind(statement, (Expression) entity);
            }

            @Override
            protected String b() {
                // OR REPLACE means a uniqueness conflict deletes the conflicting row rather than
                // failing the update.
                return "UPDATE OR REPLACE `expressions` SET `_id` = ?,`name` = ?,`expression` = ?,`description` = ?,`modified` = ?,`type` = ? WHERE `_id` = ?";
            }

            protected void bind(z1.d_2 statement, Expression entity) {
                statement.d(1, entity.id);
                String name = entity.name;
                if (name == null) {
                    statement.h(2);
                } else {
                    statement.I(2, name);
                }
                String text = entity.expression;
                if (text == null) {
                    statement.h(3);
                } else {
                    statement.I(3, text);
                }
                String description = entity.description;
                if (description == null) {
                    statement.h(4);
                } else {
                    statement.I(4, description);
                }
                statement.d(5, entity.modified);
                String type = entity.type;
                if (type == null) {
                    statement.h(6);
                } else {
                    statement.I(6, type);
                }
                // Position 7 takes the same id as position 1, so an update never moves a row to a
                // different _id.
                statement.d(7, entity.id);
            }
        };
    }

    public static Expression selectByNameAndType(String name, String type, z1.b_2 connection) {
        // LIMIT 1 keeps only the first match; with no match the method returns null.
        z1.d_2 statement = connection.K0("SELECT * FROM expressions WHERE name = ? AND type = ? LIMIT 1");
        try {
            if (name == null) {
                statement.h(1);
            } else {
                statement.I(1, name);
            }
            if (type == null) {
                statement.h(2);
            } else {
                statement.I(2, type);
            }
            // Columns are looked up by name because the column order of SELECT * follows the table
            // definition, not this code.
            int idColumn = w1.j_2.c(statement, "_id");
            int nameColumn = w1.j_2.c(statement, "name");
            int expressionColumn = w1.j_2.c(statement, "expression");
            int descriptionColumn = w1.j_2.c(statement, "description");
            int modifiedColumn = w1.j_2.c(statement, "modified");
            int typeColumn = w1.j_2.c(statement, "type");
            Expression result = null;
            if (statement.C0()) {
                Expression row = new Expression();
                row.id = statement.getLong(idColumn);
                if (statement.isNull(nameColumn)) {
                    row.name = null;
                } else {
                    row.name = statement.f0(nameColumn);
                }
                if (statement.isNull(expressionColumn)) {
                    row.expression = null;
                } else {
                    row.expression = statement.f0(expressionColumn);
                }
                if (statement.isNull(descriptionColumn)) {
                    row.description = null;
                } else {
                    row.description = statement.f0(descriptionColumn);
                }
                row.modified = statement.getLong(modifiedColumn);
                if (statement.isNull(typeColumn)) {
                    row.type = null;
                } else {
                    row.type = statement.f0(typeColumn);
                }
                result = row;
            }
            return result;
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the Long produced by the insert adapter for this connection.
     */
    public static Long insertExpression(ExpressionDao dao, Expression expression, z1.b_2 connection) {
        return dao.insertAdapter.c(connection, expression);
    }

    public static List<ExpressionSummary> getAllSummaries(z1.b_2 connection) {
        // Columns are read by positions 0 to 4, so the select list order must not change. The name
        // column comes back aliased as formula, and status is always the constant 0. An empty
        // table yields an empty list, never null.
        z1.d_2 statement = connection.K0("SELECT _id, name as formula, description, type, 0 as status FROM expressions ORDER BY name ASC");
        try {
            List<ExpressionSummary> list = new ArrayList<>();
            while (statement.C0()) {
                ExpressionSummary summary = new ExpressionSummary();
                int i = 7 << 0;
                summary.id = statement.getLong(0);
                if (statement.isNull(1)) {
                    summary.name = null;
                } else {
                    summary.name = statement.f0(1);
                }
                if (statement.isNull(2)) {
                    summary.description = null;
                } else {
                    summary.description = statement.f0(2);
                }
                if (statement.isNull(3)) {
                    summary.type = null;
                } else {
                    summary.type = statement.f0(3);
                }
                // The value is the constant 0, so this cast cannot overflow here.
                summary.status = (int) statement.getLong(4);
                list.add(summary);
            }
            return list;
        } finally {
            statement.close();
        }
    }

    public static List<ExpressionSummary> getSummariesByType(String type, z1.b_2 connection) {
        // Uses the same column positions as getAllSummaries, filtered by type and sorted by name
        // ascending.
        z1.d_2 statement = connection.K0("SELECT _id, name as formula, description, type, 0 as status FROM expressions WHERE type = ? ORDER BY name ASC");
        try {
            if (type == null) {
                statement.h(1);
            } else {
                statement.I(1, type);
            }
            List<ExpressionSummary> list = new ArrayList<>();
            while (statement.C0()) {
                ExpressionSummary summary = new ExpressionSummary();
                summary.id = statement.getLong(0);
                if (statement.isNull(1)) {
                    summary.name = null;
                } else {
                    summary.name = statement.f0(1);
                }
                if (statement.isNull(2)) {
                    summary.description = null;
                } else {
                    summary.description = statement.f0(2);
                }
                if (statement.isNull(3)) {
                    summary.type = null;
                } else {
                    summary.type = statement.f0(3);
                }
                summary.status = (int) statement.getLong(4);
                list.add(summary);
            }
            return list;
        } finally {
            statement.close();
        }
    }

    public static Integer updateExpression(ExpressionDao dao, Expression expression, z1.b_2 connection) {
        return dao.updateAdapter.c(connection, expression);
    }

    public static Integer deleteExpression(long id, z1.b_2 connection) {
        z1.d_2 statement = connection.K0("DELETE FROM expressions WHERE _id = ?");
        try {
            // The statement is stepped once; the returned value comes from w1.i_2.b on the
            // connection, not from the statement.
            statement.d(1, id);
            statement.C0();
            return w1.i_2.b(connection);
        } finally {
            statement.close();
        }
    }

    public static List<Expression> getAllExpressions(z1.b_2 connection) {
        // There is no ORDER BY, so SQL does not define the row order and it may differ between
        // calls.
        z1.d_2 statement = connection.K0("SELECT * FROM expressions");
        try {
            int idColumn = w1.j_2.c(statement, "_id");
            int nameColumn = w1.j_2.c(statement, "name");
            int expressionColumn = w1.j_2.c(statement, "expression");
            int descriptionColumn = w1.j_2.c(statement, "description");
            int modifiedColumn = w1.j_2.c(statement, "modified");
            int typeColumn = w1.j_2.c(statement, "type");
            List<Expression> list = new ArrayList<>();
            while (statement.C0()) {
                Expression expression = new Expression();
                expression.id = statement.getLong(idColumn);
                if (statement.isNull(nameColumn)) {
                    expression.name = null;
                } else {
                    expression.name = statement.f0(nameColumn);
                }
                if (statement.isNull(expressionColumn)) {
                    expression.expression = null;
                } else {
                    expression.expression = statement.f0(expressionColumn);
                }
                if (statement.isNull(descriptionColumn)) {
                    expression.description = null;
                } else {
                    expression.description = statement.f0(descriptionColumn);
                }
                expression.modified = statement.getLong(modifiedColumn);
                if (statement.isNull(typeColumn)) {
                    expression.type = null;
                } else {
                    expression.type = statement.f0(typeColumn);
                }
                list.add(expression);
            }
            return list;
        } finally {
            statement.close();
        }
    }

    public static Expression getExpressionById(long id, z1.b_2 connection) {
        // Returns null when no row has this id.
        z1.d_2 statement = connection.K0("SELECT * FROM expressions WHERE _id = ?");
        try {
            statement.d(1, id);
            int idColumn = w1.j_2.c(statement, "_id");
            int nameColumn = w1.j_2.c(statement, "name");
            int expressionColumn = w1.j_2.c(statement, "expression");
            int descriptionColumn = w1.j_2.c(statement, "description");
            int modifiedColumn = w1.j_2.c(statement, "modified");
            int typeColumn = w1.j_2.c(statement, "type");
            Expression result = null;
            if (statement.C0()) {
                Expression row = new Expression();
                row.id = statement.getLong(idColumn);
                if (statement.isNull(nameColumn)) {
                    row.name = null;
                } else {
                    row.name = statement.f0(nameColumn);
                }
                if (statement.isNull(expressionColumn)) {
                    row.expression = null;
                } else {
                    row.expression = statement.f0(expressionColumn);
                }
                if (statement.isNull(descriptionColumn)) {
                    row.description = null;
                } else {
                    row.description = statement.f0(descriptionColumn);
                }
                row.modified = statement.getLong(modifiedColumn);
                if (statement.isNull(typeColumn)) {
                    row.type = null;
                } else {
                    row.type = statement.f0(typeColumn);
                }
                result = row;
            }
            return result;
        } finally {
            statement.close();
        }
    }

    public static List getRequiredConverters() {
        // Always the shared immutable empty list; callers cannot add to it.
        return Collections.EMPTY_LIST;
    }

    @Override
    public int countItems(long id) {
        return (Integer) w1.b_2.d(this.database, false, true, new DeleteExpressionQuery(id));
    }

    @Override
    public List<Expression> getAll() {
        return (List) w1.b_2.d(this.database, true, false, new ListAllExpressionsFunction());
    }

    @Override
    public u_2 observeAll() {
        return this.database.r().l(new String[]{"expressions"}, false, new DefaultFunctionMapper());
    }

    @Override
    public u_2 observeById(long id) {
        // The mapped ExpressionByIdQuery yields null when the row is missing.
        return this.database.r().l(new String[]{"expressions"}, false, new ExpressionByIdQuery(id));
    }

    @Override
    public Expression findByNameAndType(String name, String type) {
        r1.s_2 database = this.database;
        ExpressionByNameAndTypeQuery query = new ExpressionByNameAndTypeQuery(name, type);
        int i = 3 | 0;
        return (Expression) w1.b_2.d(database, true, false, query);
    }

    @Override
    public u_2 observeByName(String type) {
        return this.database.r().l(new String[]{"expressions"}, false, new NamedFunctionMapper(type));
    }

    @Override
    public int update(Expression expression) {
        return (Integer) w1.b_2.d(this.database, false, true, new UpdateExpressionQuery(this, expression));
    }

    @Override
    public long insert(Expression expression) {
        return (Long) w1.b_2.d(this.database, false, true, new InsertExpressionQuery(this, expression));
    }
}
