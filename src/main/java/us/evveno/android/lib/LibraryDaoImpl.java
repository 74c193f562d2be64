/*
 * Implements LibraryDao2 over a RoomDatabase for the constants table. Each public method wraps a
 * query object either in DBUtil.performBlocking or in an InvalidationTracker LiveData keyed on
 * "constants". The static helpers take a SQLiteConnection, and for writes this DAO, whose adapters
 * they use. Each helper prepares a statement, binds its parameters, maps result columns onto
 * LibraryItem or ExpressionSummary and closes the statement in a finally block. All writes go
 * through three adapters built once in the constructor: insert, full-row update and status-only
 * update.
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

import app.library.DeleteItemByIdQuery;
import app.library.ExpressionSummary;
import app.library.SelectItemByNameAndTypeQuery;
import app.library.SelectAllItemsQuery;
import app.library.InsertItemQuery;
import app.library.LibraryItem;
import app.library.SelectItemSummariesQuery;
import app.library.SelectItemsQuery;
import app.library.SelectItemByIdQuery;
import app.library.UpdateItemQuery;
import app.library.RunCallbackQuery;

public final class LibraryDaoImpl implements LibraryDao2 {
  /**
   * Database whose connections and invalidation tracker every public method uses.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter. nullif(?, 0) stores an item whose id is 0 with NULL for _id, which an integer
   * primary key fills with a fresh rowid.
   */
  private final EntityInsertAdapter __insertionAdapterOfLibraryItem;

  /**
   * Full-row update matched on _id. OR REPLACE deletes a row that clashes on a unique constraint
   * in favour of the updated one, instead of aborting.
   */
  private final EntityDeleteOrUpdateAdapter __updateAdapterOfLibraryItem;

  /**
   * Status-only update; OR ABORT makes a constraint conflict fail the statement.
   */
  private final EntityDeleteOrUpdateAdapter __updateAdapterOfStatus;

  /**
   * Builds the three write adapters once. Each adapter's SQL placeholders and its bind order must
   * stay in step with the constants columns.
   */
  public LibraryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLibraryItem = new EntityInsertAdapter() {
      @Override
      protected void bind(final SQLiteStatement statement, final Object entity) {
        bind(statement, (LibraryItem) entity);
      }

      @Override
      protected String createQuery() {
        // Placeholders 1 to 7 follow the column list, and bind below fills them in that same
        // order.
        return "INSERT OR ABORT INTO `constants` (`_id`,`name`,`subscript`,`expression`,`description`,`modified`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      // Null text fields are bound as SQL NULL explicitly; id, modified and status are primitives
      // and are always bound as numbers.
      protected void bind(final SQLiteStatement statement, final LibraryItem entity) {
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.name);
        }
        if (entity.subscript == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.subscript);
        }
        if (entity.expression == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.expression);
        }
        if (entity.description == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.description);
        }
        statement.bindLong(6, entity.modified);
        statement.bindLong(7, entity.status);
      }
    };
    this.__updateAdapterOfLibraryItem = new EntityDeleteOrUpdateAdapter() {
      @Override
      protected void bind(final SQLiteStatement statement, final Object entity) {
        bind(statement, (LibraryItem) entity);
      }

      @Override
      protected String createQuery() {
        // _id is both set by parameter 1 and matched by parameter 8 with the same value, so an
        // update never moves a row to another key.
        return "UPDATE OR REPLACE `constants` SET `_id` = ?,`name` = ?,`subscript` = ?,`expression` = ?,`description` = ?,`modified` = ?,`status` = ? WHERE `_id` = ?";
      }

      protected void bind(final SQLiteStatement statement, final LibraryItem entity) {
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.name);
        }
        if (entity.subscript == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.subscript);
        }
        if (entity.expression == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.expression);
        }
        if (entity.description == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.description);
        }
        statement.bindLong(6, entity.modified);
        statement.bindLong(7, entity.status);
        statement.bindLong(8, entity.id);
      }
    };
    this.__updateAdapterOfStatus = new EntityDeleteOrUpdateAdapter() {
      @Override
      protected void bind(final SQLiteStatement statement, final Object entity) {
        bind(statement, (LibraryDatabase.ItemStatus) entity);
      }

      @Override
      protected String createQuery() {
        // Only status really changes; _id is rewritten with its own value and reused as the WHERE
        // key.
        return "UPDATE OR ABORT `constants` SET `_id` = ?,`status` = ? WHERE `_id` = ?";
      }

      protected void bind(final SQLiteStatement statement, final LibraryDatabase.ItemStatus entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.status);
        statement.bindLong(3, entity.id);
      }
    };
  }

  /**
   * Returns one ExpressionSummary per row with status 0 or 1, sorted by name and then subscript.
   * The formula joins the name, an optional bracketed subscript and the expression, and it is
   * stored in summary.name. For example, name "g", subscript "n" and expression "9.8" give
   * "g[n]=9.8". An empty or NULL subscript gives "g=9.8". A NULL name or expression makes the
   * whole formula NULL. Columns are read by position, so the select list order matters.
   */
  public static List queryFormulas(final SQLiteConnection connection) {
    final SQLiteStatement statement = connection.prepare("SELECT _id, name || (CASE WHEN LENGTH(SUBSCRIPT) > 0 THEN '[' || SUBSCRIPT || ']' ELSE '' END) || '=' || expression as formula, description, 'c' as type, status FROM constants WHERE status in (0, 1) ORDER BY name ASC, subscript ASC");
    List result;
    try {
      result = new ArrayList<>();
      while (statement.step()) {
        final ExpressionSummary summary = new ExpressionSummary();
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
        // The type column is the literal 'c', so in practice this always takes the text branch.
        if (statement.isNull(3)) {
          summary.type = null;
        } else {
          summary.type = statement.getText(3);
        }
        // status is read as a long and narrowed to int.
        summary.status = (int) statement.getLong(4);
        result.add(summary);
      }
    } finally {
      statement.close();
    }
    return result;
  }

  /**
   * Reads every row of constants, in no guaranteed order, into LibraryItem objects. Columns are
   * found by name, so the column order of SELECT * does not matter. A missing column throws before
   * any row is read.
   */
  public static List queryAll(final SQLiteConnection connection) {
    final SQLiteStatement statement = connection.prepare("SELECT * FROM constants");
    List result;
    try {
      final int cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
      final int cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
      final int cursorIndexOfSubscript = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscript");
      final int cursorIndexOfExpression = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expression");
      final int cursorIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "description");
      final int cursorIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "modified");
      final int cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
      result = new ArrayList<>();
      while (statement.step()) {
        final LibraryItem item = new LibraryItem();
        item.id = statement.getLong(cursorIndexOfId);
        if (statement.isNull(cursorIndexOfName)) {
          item.name = null;
        } else {
          item.name = statement.getText(cursorIndexOfName);
        }
        if (statement.isNull(cursorIndexOfSubscript)) {
          item.subscript = null;
        } else {
          item.subscript = statement.getText(cursorIndexOfSubscript);
        }
        if (statement.isNull(cursorIndexOfExpression)) {
          item.expression = null;
        } else {
          item.expression = statement.getText(cursorIndexOfExpression);
        }
        if (statement.isNull(cursorIndexOfDescription)) {
          item.description = null;
        } else {
          item.description = statement.getText(cursorIndexOfDescription);
        }
        item.modified = statement.getLong(cursorIndexOfModified);
        item.status = (int) statement.getLong(cursorIndexOfStatus);
        result.add(item);
      }
    } finally {
      statement.close();
    }
    return result;
  }

  /**
   * Returns the row with the given _id, or null when none matches; only the first step is read.
   */
  public static LibraryItem queryById(final long id, final SQLiteConnection connection) {
    final SQLiteStatement statement = connection.prepare("SELECT * FROM constants WHERE _id = ?");
    LibraryItem result;
    try {
      statement.bindLong(1, id);
      final int cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
      final int cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
      final int cursorIndexOfSubscript = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscript");
      final int cursorIndexOfExpression = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expression");
      final int cursorIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "description");
      final int cursorIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "modified");
      final int cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
      final boolean found = statement.step();
      result = null;
      if (found) {
        result = new LibraryItem();
        result.id = statement.getLong(cursorIndexOfId);
        if (statement.isNull(cursorIndexOfName)) {
          result.name = null;
        } else {
          result.name = statement.getText(cursorIndexOfName);
        }
        if (statement.isNull(cursorIndexOfSubscript)) {
          result.subscript = null;
        } else {
          result.subscript = statement.getText(cursorIndexOfSubscript);
        }
        if (statement.isNull(cursorIndexOfExpression)) {
          result.expression = null;
        } else {
          result.expression = statement.getText(cursorIndexOfExpression);
        }
        if (statement.isNull(cursorIndexOfDescription)) {
          result.description = null;
        } else {
          result.description = statement.getText(cursorIndexOfDescription);
        }
        result.modified = statement.getLong(cursorIndexOfModified);
        result.status = (int) statement.getLong(cursorIndexOfStatus);
      }
    } finally {
      statement.close();
    }
    return result;
  }

  /**
   * Returns how many rows the full-row update changed, which is 0 when no row has item.id.
   */
  public static Integer runUpdate(final LibraryDaoImpl dao, final LibraryItem item, final SQLiteConnection connection) {
    return dao.__updateAdapterOfLibraryItem.handle(connection, item);
  }

  /**
   * Deletes by _id and returns the change count of that DELETE, read right after the step; it is 0
   * when no row matched. The statement is closed in finally after the count is taken.
   */
  public static Integer runDelete(final long id, final SQLiteConnection connection) {
    final SQLiteStatement statement = connection.prepare("DELETE FROM constants WHERE _id = ?");
    try {
      statement.bindLong(1, id);
      statement.step();
      return SQLiteConnectionUtil.getTotalChangedRows(connection);
    } finally {
      statement.close();
    }
  }

  /**
   * Same mapping as queryAll, limited to rows whose status is 0.
   */
  public static List queryStatusZero(final SQLiteConnection connection) {
    final SQLiteStatement statement = connection.prepare("SELECT * FROM constants WHERE status = 0");
    List result;
    try {
      final int cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
      final int cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
      final int cursorIndexOfSubscript = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscript");
      final int cursorIndexOfExpression = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expression");
      final int cursorIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "description");
      final int cursorIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "modified");
      final int cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
      result = new ArrayList<>();
      while (statement.step()) {
        final LibraryItem item = new LibraryItem();
        item.id = statement.getLong(cursorIndexOfId);
        if (statement.isNull(cursorIndexOfName)) {
          item.name = null;
        } else {
          item.name = statement.getText(cursorIndexOfName);
        }
        if (statement.isNull(cursorIndexOfSubscript)) {
          item.subscript = null;
        } else {
          item.subscript = statement.getText(cursorIndexOfSubscript);
        }
        if (statement.isNull(cursorIndexOfExpression)) {
          item.expression = null;
        } else {
          item.expression = statement.getText(cursorIndexOfExpression);
        }
        if (statement.isNull(cursorIndexOfDescription)) {
          item.description = null;
        } else {
          item.description = statement.getText(cursorIndexOfDescription);
        }
        item.modified = statement.getLong(cursorIndexOfModified);
        item.status = (int) statement.getLong(cursorIndexOfStatus);
        result.add(item);
      }
    } finally {
      statement.close();
    }
    return result;
  }

  /**
   * Looks up at most one row by exact name and subscript. A null argument binds NULL, and in SQL a
   * comparison with NULL is never true. So a null name or subscript always yields null, and rows
   * whose subscript is NULL cannot be found this way.
   */
  public static LibraryItem queryByName(final String name, final String subscript, final SQLiteConnection connection) {
    final SQLiteStatement statement = connection.prepare("SELECT * FROM constants WHERE name = ? AND subscript = ? LIMIT 1");
    LibraryItem result;
    try {
      if (name == null) {
        statement.bindNull(1);
      } else {
        statement.bindText(1, name);
      }
      if (subscript == null) {
        statement.bindNull(2);
      } else {
        statement.bindText(2, subscript);
      }
      final int cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
      final int cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
      final int cursorIndexOfSubscript = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscript");
      final int cursorIndexOfExpression = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "expression");
      final int cursorIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "description");
      final int cursorIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "modified");
      final int cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status");
      final boolean found = statement.step();
      result = null;
      if (found) {
        result = new LibraryItem();
        result.id = statement.getLong(cursorIndexOfId);
        if (statement.isNull(cursorIndexOfName)) {
          result.name = null;
        } else {
          result.name = statement.getText(cursorIndexOfName);
        }
        if (statement.isNull(cursorIndexOfSubscript)) {
          result.subscript = null;
        } else {
          result.subscript = statement.getText(cursorIndexOfSubscript);
        }
        if (statement.isNull(cursorIndexOfExpression)) {
          result.expression = null;
        } else {
          result.expression = statement.getText(cursorIndexOfExpression);
        }
        if (statement.isNull(cursorIndexOfDescription)) {
          result.description = null;
        } else {
          result.description = statement.getText(cursorIndexOfDescription);
        }
        result.modified = statement.getLong(cursorIndexOfModified);
        result.status = (int) statement.getLong(cursorIndexOfStatus);
      }
    } finally {
      statement.close();
    }
    return result;
  }

  /**
   * Runs the status-only update, ignores its changed-row count and returns null.
   */
  public static Object runStatusUpdate(final LibraryDaoImpl dao, final LibraryDatabase.ItemStatus status, final SQLiteConnection connection) {
    dao.__updateAdapterOfStatus.handle(connection, status);
    return null;
  }

  /**
   * Returns the rowid of the new row; OR ABORT makes a constraint conflict throw instead of
   * inserting.
   */
  public static Long runInsert(final LibraryDaoImpl dao, final LibraryItem item, final SQLiteConnection connection) {
    return dao.__insertionAdapterOfLibraryItem.insertAndReturnId(connection, item);
  }

  /**
   * No type converters are needed, so this always returns the empty list.
   */
  public static List getRequiredConverters() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public int deleteById(final long id) {
    // The flags are read-only false and in-transaction true, so the delete runs in a write
    // transaction. The boxed Integer result is unboxed here, so a null result would throw.
    return (Integer) DBUtil.performBlocking(__db, false, true, new DeleteItemByIdQuery(id));
  }

  @Override
  public androidx.lifecycle.LiveData observeAll() {
    // The LiveData re-runs the summaries query each time the constants table is invalidated; the
    // false flag means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"constants"}, false, new SelectItemSummariesQuery());
  }

  @Override
  public androidx.lifecycle.LiveData observeById(final long id) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"constants"}, false, new SelectItemByIdQuery(id));
  }

  @Override
  public void updateStatus(final LibraryDatabase.ItemStatus status) {
    // Blocks the caller until the status update has run in a write transaction; nothing is
    // returned.
    final RoomDatabase db = __db;
    final RunCallbackQuery query = new RunCallbackQuery(this, status);
    int i = 4 | 0;
    DBUtil.performBlocking(db, false, true, query);
  }

  @Override
  public List getAllRows() {
    // Read-only and outside a transaction, unlike the writes, which pass false and true.
    return (List) DBUtil.performBlocking(__db, true, false, new SelectAllItemsQuery());
  }

  @Override
  public int update(final LibraryItem item) {
    // Blocks until the update finishes in a write transaction and unboxes the changed-row count.
    return (Integer) DBUtil.performBlocking(__db, false, true, new UpdateItemQuery(this, item));
  }

  @Override
  public long insert(final LibraryItem item) {
    // Blocks until the insert finishes and unboxes the returned rowid.
    return (Long) DBUtil.performBlocking(__db, false, true, new InsertItemQuery(this, item));
  }

  @Override
  public LibraryItem findByName(final String name, final String subscript) {
    // A null result passes through the cast as null when no row matches.
    return (LibraryItem) DBUtil.performBlocking(__db, true, false, new SelectItemByNameAndTypeQuery(name, subscript));
  }

  @Override
  public androidx.lifecycle.LiveData observeAllRows() {
    // Returns LiveData that re-runs its query on every change to the constants table, like
    // observeAll.
    return __db.getInvalidationTracker().createLiveData(new String[]{"constants"}, false, new SelectItemsQuery());
  }
}
