package us.evveno.android.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import library.DeleteByIdQuery;
import app.library.ExpressionSummary;
import library.FindByNameQuery;
import library.GetAllRowsQuery;
import library.InsertQuery;
import app.library.LibraryItem;
import library.ObserveAllQuery;
import library.ObserveAllRowsQuery;
import library.ObserveByIdQuery;
import library.UpdateQuery;
import library.UpdateStatusQuery;

public final class LibraryDaoImpl implements LibraryDao2 {
  /**
   * All methods work on the constants table. Nullable text columns are bound as NULL or as text.
   */
  private final r1.s_2 __db;

  private final r1.f_2 __insertionAdapterOfLibraryItem;

  private final r1.e_2 __updateAdapterOfLibraryItem;

  private final r1.e_2 __updateAdapterOfStatus;

  public LibraryDaoImpl(final r1.s_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfLibraryItem = new r1.f_2() {
      @Override
      protected void a(final z1.d_2 statement, final Object entity) {
        bind(statement, (LibraryItem) entity);
      }

      @Override
      protected String b() {
        // nullif(?, 0) sends an id of 0 as NULL, so a new item with id 0 does not store 0 as its
        // key. OR ABORT makes a constraint clash fail the insert.
        return "INSERT OR ABORT INTO `constants` (`_id`,`name`,`subscript`,`expression`,`description`,`modified`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      protected void bind(final z1.d_2 statement, final LibraryItem entity) {
        // The parameters follow the column order in the SQL above: id, name, subscript,
        // expression, description, modified, status.
        statement.d(1, entity.id);
        if (entity.name == null) {
          statement.h(2);
        } else {
          statement.I(2, entity.name);
        }
        if (entity.subscript == null) {
          statement.h(3);
        } else {
          statement.I(3, entity.subscript);
        }
        if (entity.expression == null) {
          statement.h(4);
        } else {
          statement.I(4, entity.expression);
        }
        if (entity.description == null) {
          statement.h(5);
        } else {
          statement.I(5, entity.description);
        }
        statement.d(6, entity.modified);
        statement.d(7, entity.status);
      }
    };
    this.__updateAdapterOfLibraryItem = new r1.e_2() {
      @Override
      protected void a(final z1.d_2 statement, final Object entity) {
        bind(statement, (LibraryItem) entity);
      }

      @Override
      protected String b() {
        // OR REPLACE means a unique-constraint clash deletes the other row instead of failing this
        // update.
        return "UPDATE OR REPLACE `constants` SET `_id` = ?,`name` = ?,`subscript` = ?,`expression` = ?,`description` = ?,`modified` = ?,`status` = ? WHERE `_id` = ?";
      }

      protected void bind(final z1.d_2 statement, final LibraryItem entity) {
        // The id is bound twice: at 1 for the SET list and at 8 for the WHERE clause. The row
        // therefore keeps its key.
        statement.d(1, entity.id);
        if (entity.name == null) {
          statement.h(2);
        } else {
          statement.I(2, entity.name);
        }
        if (entity.subscript == null) {
          statement.h(3);
        } else {
          statement.I(3, entity.subscript);
        }
        if (entity.expression == null) {
          statement.h(4);
        } else {
          statement.I(4, entity.expression);
        }
        if (entity.description == null) {
          statement.h(5);
        } else {
          statement.I(5, entity.description);
        }
        statement.d(6, entity.modified);
        statement.d(7, entity.status);
        statement.d(8, entity.id);
      }
    };
    this.__updateAdapterOfStatus = new r1.e_2() {
      @Override
      protected void a(final z1.d_2 statement, final Object entity) {
        bind(statement, (LibraryDatabase.ConstantStatus) entity);
      }

      @Override
      protected String b() {
        // _id is set to its own value, so only status changes. OR ABORT makes a clash fail the
        // statement.
        return "UPDATE OR ABORT `constants` SET `_id` = ?,`status` = ? WHERE `_id` = ?";
      }

      protected void bind(final z1.d_2 statement, final LibraryDatabase.ConstantStatus entity) {
        statement.d(1, entity.id);
        statement.d(2, entity.status);
        statement.d(3, entity.id);
      }
    };
  }

  public static List queryFormulas(final z1.b_2 connection) {
    // This builds "name[subscript]=expression". For example, g, 0 and 9.8 give "g[0]=9.8", while
    // an empty or NULL subscript gives "g=9.8". A NULL name or expression makes the whole formula
    // NULL. Only statuses 0 and 1 are listed, and the type is always 'c'.
    final z1.d_2 statement = connection.K0("SELECT _id, name || (CASE WHEN LENGTH(SUBSCRIPT) > 0 THEN '[' || SUBSCRIPT || ']' ELSE '' END) || '=' || expression as formula, description, 'c' as type, status FROM constants WHERE status in (0, 1) ORDER BY name ASC, subscript ASC");
    List result;
    try {
      result = new ArrayList<>();
      while (statement.C0()) {
        final ExpressionSummary summary = new ExpressionSummary();
        summary.id = statement.getLong(0);
        if (statement.isNull(1)) {
          summary.formula = null;
        } else {
          summary.formula = statement.f0(1);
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
        // Status is stored as a long and narrowed to int.
        summary.status = (int) statement.getLong(4);
        result.add(summary);
      }
    } finally {
      // The statement is closed even when reading a row throws.
      statement.close();
    }
    return result;
  }

  public static List queryAll(final z1.b_2 connection) {
    final z1.d_2 statement = connection.K0("SELECT * FROM constants");
    List result;
    try {
      // Columns are looked up by name once, so the loop does not depend on the column order of
      // SELECT *.
      final int cursorIndexOfId = w1.j_2.c(statement, "_id");
      final int cursorIndexOfName = w1.j_2.c(statement, "name");
      final int cursorIndexOfSubscript = w1.j_2.c(statement, "subscript");
      final int cursorIndexOfExpression = w1.j_2.c(statement, "expression");
      final int cursorIndexOfDescription = w1.j_2.c(statement, "description");
      final int cursorIndexOfModified = w1.j_2.c(statement, "modified");
      final int cursorIndexOfStatus = w1.j_2.c(statement, "status");
      result = new ArrayList<>();
      while (statement.C0()) {
        final LibraryItem item = new LibraryItem();
        item.id = statement.getLong(cursorIndexOfId);
        if (statement.isNull(cursorIndexOfName)) {
          item.name = null;
        } else {
          item.name = statement.f0(cursorIndexOfName);
        }
        if (statement.isNull(cursorIndexOfSubscript)) {
          item.subscript = null;
        } else {
          item.subscript = statement.f0(cursorIndexOfSubscript);
        }
        if (statement.isNull(cursorIndexOfExpression)) {
          item.expression = null;
        } else {
          item.expression = statement.f0(cursorIndexOfExpression);
        }
        if (statement.isNull(cursorIndexOfDescription)) {
          item.description = null;
        } else {
          item.description = statement.f0(cursorIndexOfDescription);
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

  public static LibraryItem queryById(final long id, final z1.b_2 connection) {
    final z1.d_2 statement = connection.K0("SELECT * FROM constants WHERE _id = ?");
    LibraryItem result;
    try {
      statement.d(1, id);
      final int cursorIndexOfId = w1.j_2.c(statement, "_id");
      final int cursorIndexOfName = w1.j_2.c(statement, "name");
      final int cursorIndexOfSubscript = w1.j_2.c(statement, "subscript");
      final int cursorIndexOfExpression = w1.j_2.c(statement, "expression");
      final int cursorIndexOfDescription = w1.j_2.c(statement, "description");
      final int cursorIndexOfModified = w1.j_2.c(statement, "modified");
      final int cursorIndexOfStatus = w1.j_2.c(statement, "status");
      // At most one row is read. A missing id returns null.
      final boolean found = statement.C0();
      result = null;
      if (found) {
        result = new LibraryItem();
        result.id = statement.getLong(cursorIndexOfId);
        if (statement.isNull(cursorIndexOfName)) {
          result.name = null;
        } else {
          result.name = statement.f0(cursorIndexOfName);
        }
        if (statement.isNull(cursorIndexOfSubscript)) {
          result.subscript = null;
        } else {
          result.subscript = statement.f0(cursorIndexOfSubscript);
        }
        if (statement.isNull(cursorIndexOfExpression)) {
          result.expression = null;
        } else {
          result.expression = statement.f0(cursorIndexOfExpression);
        }
        if (statement.isNull(cursorIndexOfDescription)) {
          result.description = null;
        } else {
          result.description = statement.f0(cursorIndexOfDescription);
        }
        result.modified = statement.getLong(cursorIndexOfModified);
        result.status = (int) statement.getLong(cursorIndexOfStatus);
      }
    } finally {
      statement.close();
    }
    return result;
  }

  public static Integer runUpdate(final LibraryDaoImpl dao, final LibraryItem item, final z1.b_2 connection) {
    return dao.__updateAdapterOfLibraryItem.c(connection, item);
  }

  public static Integer runDelete(final long id, final z1.b_2 connection) {
    final z1.d_2 statement = connection.K0("DELETE FROM constants WHERE _id = ?");
    try {
      statement.d(1, id);
      statement.C0();
      // The result is read after the delete has run on the same connection.
      return w1.i_2.b(connection);
    } finally {
      statement.close();
    }
  }

  public static List queryStatusZero(final z1.b_2 connection) {
    final z1.d_2 statement = connection.K0("SELECT * FROM constants WHERE status = 0");
    List result;
    try {
      final int cursorIndexOfId = w1.j_2.c(statement, "_id");
      final int cursorIndexOfName = w1.j_2.c(statement, "name");
      final int cursorIndexOfSubscript = w1.j_2.c(statement, "subscript");
      final int cursorIndexOfExpression = w1.j_2.c(statement, "expression");
      final int cursorIndexOfDescription = w1.j_2.c(statement, "description");
      final int cursorIndexOfModified = w1.j_2.c(statement, "modified");
      final int cursorIndexOfStatus = w1.j_2.c(statement, "status");
      result = new ArrayList<>();
      while (statement.C0()) {
        final LibraryItem item = new LibraryItem();
        item.id = statement.getLong(cursorIndexOfId);
        if (statement.isNull(cursorIndexOfName)) {
          item.name = null;
        } else {
          item.name = statement.f0(cursorIndexOfName);
        }
        if (statement.isNull(cursorIndexOfSubscript)) {
          item.subscript = null;
        } else {
          item.subscript = statement.f0(cursorIndexOfSubscript);
        }
        if (statement.isNull(cursorIndexOfExpression)) {
          item.expression = null;
        } else {
          item.expression = statement.f0(cursorIndexOfExpression);
        }
        if (statement.isNull(cursorIndexOfDescription)) {
          item.description = null;
        } else {
          item.description = statement.f0(cursorIndexOfDescription);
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

  public static LibraryItem queryByName(final String name, final String subscript, final z1.b_2 connection) {
    // SQL = never matches NULL, so a null name or subscript finds no row. LIMIT 1 returns only the
    // first match when there are duplicates.
    final z1.d_2 statement = connection.K0("SELECT * FROM constants WHERE name = ? AND subscript = ? LIMIT 1");
    LibraryItem result;
    try {
      if (name == null) {
        statement.h(1);
      } else {
        statement.I(1, name);
      }
      if (subscript == null) {
        statement.h(2);
      } else {
        statement.I(2, subscript);
      }
      final int cursorIndexOfId = w1.j_2.c(statement, "_id");
      final int cursorIndexOfName = w1.j_2.c(statement, "name");
      final int cursorIndexOfSubscript = w1.j_2.c(statement, "subscript");
      final int cursorIndexOfExpression = w1.j_2.c(statement, "expression");
      final int cursorIndexOfDescription = w1.j_2.c(statement, "description");
      final int cursorIndexOfModified = w1.j_2.c(statement, "modified");
      final int cursorIndexOfStatus = w1.j_2.c(statement, "status");
      final boolean found = statement.C0();
      result = null;
      if (found) {
        result = new LibraryItem();
        result.id = statement.getLong(cursorIndexOfId);
        if (statement.isNull(cursorIndexOfName)) {
          result.name = null;
        } else {
          result.name = statement.f0(cursorIndexOfName);
        }
        if (statement.isNull(cursorIndexOfSubscript)) {
          result.subscript = null;
        } else {
          result.subscript = statement.f0(cursorIndexOfSubscript);
        }
        if (statement.isNull(cursorIndexOfExpression)) {
          result.expression = null;
        } else {
          result.expression = statement.f0(cursorIndexOfExpression);
        }
        if (statement.isNull(cursorIndexOfDescription)) {
          result.description = null;
        } else {
          result.description = statement.f0(cursorIndexOfDescription);
        }
        result.modified = statement.getLong(cursorIndexOfModified);
        result.status = (int) statement.getLong(cursorIndexOfStatus);
      }
    } finally {
      statement.close();
    }
    return result;
  }

  public static Object runStatusUpdate(final LibraryDaoImpl dao, final LibraryDatabase.ConstantStatus status, final z1.b_2 connection) {
    // The count of changed rows is dropped; the caller gets null.
    dao.__updateAdapterOfStatus.c(connection, status);
    return null;
  }

  public static Long runInsert(final LibraryDaoImpl dao, final LibraryItem item, final z1.b_2 connection) {
    return dao.__insertionAdapterOfLibraryItem.c(connection, item);
  }

  public static List getRequiredConverters() {
    // The constants table needs no type converters.
    return Collections.EMPTY_LIST;
  }

  @Override
  public int deleteById(final long id) {
    // Writes pass the flag pair opposite to that of the read methods below.
    return (Integer) w1.b_2.d(__db, false, true, new DeleteByIdQuery(id));
  }

  @Override
  public androidx.lifecycle.LiveData observeAll() {
    // Observers are tied to the constants table, the only table these queries read.
    return __db.r().l(new String[]{"constants"}, false, new ObserveAllQuery());
  }

  @Override
  public androidx.lifecycle.LiveData observeById(final long id) {
    return __db.r().l(new String[]{"constants"}, false, new ObserveByIdQuery(id));
  }

  @Override
  public void updateStatus(final LibraryDatabase.ConstantStatus status) {
    final r1.s_2 db = __db;
    final UpdateStatusQuery query = new UpdateStatusQuery(this, status);
    int i = 4 | 0;
    w1.b_2.d(db, false, true, query);
  }

  @Override
  public List getAllRows() {
    return (List) w1.b_2.d(__db, true, false, new GetAllRowsQuery());
  }

  @Override
  public int update(final LibraryItem item) {
    return (Integer) w1.b_2.d(__db, false, true, new UpdateQuery(this, item));
  }

  @Override
  public long insert(final LibraryItem item) {
    return (Long) w1.b_2.d(__db, false, true, new InsertQuery(this, item));
  }

  @Override
  public LibraryItem findByName(final String name, final String subscript) {
    return (LibraryItem) w1.b_2.d(__db, true, false, new FindByNameQuery(name, subscript));
  }

  @Override
  public androidx.lifecycle.LiveData observeAllRows() {
    return __db.r().l(new String[]{"constants"}, false, new ObserveAllRowsQuery());
  }
}
