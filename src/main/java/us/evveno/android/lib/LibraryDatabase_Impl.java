/*
 * Builds and checks the SQLite schema behind LibraryDatabase through Room. The open delegate
 * created here creates or drops the three tables from the CREATE strings, and it hooks up the
 * invalidation tracker when a connection opens. On validation it compares each table's live
 * columns with the ones validate expects. The invalidation tracker and clearAllTables both cover
 * exactly the constants, functions and expressions tables. Each DAO getter builds its DAO lazily,
 * once per database object, and returns that same instance afterwards.
 */
package us.evveno.android.lib;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.library.ExpressionDao;
import app.library.ExpressionDao2;

/**
 * Open delegate for schema version 10, holding the tables constants, functions and expressions.
 */
public final class LibraryDatabase_Impl extends LibraryDatabase {
  /**
   * Any change to these column definitions has to be mirrored in validate, or onValidateSchema
   * reports a mismatch; modified and status are NOT NULL, so every inserted row must supply them.
   */
  static final String CONSTANTS = "CREATE TABLE IF NOT EXISTS `constants` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `subscript` TEXT, `expression` TEXT, `description` TEXT, `modified` INTEGER NOT NULL, `status` INTEGER NOT NULL)";

  static final String FUNCTIONS = "CREATE TABLE IF NOT EXISTS `functions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `params` TEXT, `expression` TEXT, `description` TEXT, `modified` INTEGER NOT NULL, `status` INTEGER NOT NULL)";

  /**
   * Unlike the other two tables, expressions has no status column and keeps a nullable text type
   * column instead.
   */
  static final String EXPRESSIONS = "CREATE TABLE IF NOT EXISTS `expressions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `expression` TEXT, `description` TEXT, `modified` INTEGER NOT NULL, `type` TEXT)";

  /**
   * Volatile so that a thread which sees a non-null field also sees the DAO fully built by the
   * getters below; the other two DAO fields rely on the same rule.
   */
  private volatile LibraryDao2 _constantDao;

  private volatile LibraryDao _functionDao;

  private volatile ExpressionDao2 _expressionDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // The version passed here is 10; Room weighs it against the version recorded in the database
    // file to decide between creating and migrating.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(10, "3f0c5e2a9b7d41c6a8e2f1d07b95c4e3", "5ba178eb751ffa675cca8a5c5e3f74e4") {
      @Override
      public void createAllTables(SQLiteConnection _db) {
        // IF NOT EXISTS makes each statement a no-op for a table that is already there.
        SQLite.execSQL(_db, CONSTANTS);
        SQLite.execSQL(_db, FUNCTIONS);
        SQLite.execSQL(_db, EXPRESSIONS);
      }

      @Override
      public void dropAllTables(SQLiteConnection _db) {
        SQLite.execSQL(_db, "DROP TABLE IF EXISTS `constants`");
        SQLite.execSQL(_db, "DROP TABLE IF EXISTS `functions`");
        SQLite.execSQL(_db, "DROP TABLE IF EXISTS `expressions`");
      }

      @Override
      public void onCreate(SQLiteConnection _db) {
      }

      @Override
      public void onOpen(SQLiteConnection _db) {
        // Registers the tracker on each opened connection so writes to the three tables reach its
        // observers.
        LibraryDatabase_Impl.this.internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPostMigrate(SQLiteConnection _db) {
      }

      @Override
      public void onPreMigrate(SQLiteConnection _db) {
        // None of the three CREATE statements declares an FTS table, so there are no FTS shadow
        // tables to keep in sync here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection _db) {
        // Checks stop at the first table that does not match, so a failure message names only that
        // table; constants is checked first, then functions, then expressions.
        RoomOpenDelegate.ValidationResult _result = validate(_db, "constants", "subscript", "status");
        if (_result.isValid) {
          _result = validate(_db, "functions", "params", "status");
        }
        if (_result.isValid) {
          _result = validate(_db, "expressions", null, null);
        }
        return _result;
      }
    };
    return _openCallback;
  }

  /**
   * Every table has _id, name, expression, description and modified; the constants and functions
   * tables add their own text column and status, the expressions table adds type.
   */
  static RoomOpenDelegate.ValidationResult validate(SQLiteConnection _db, String table, String textColumn, String status) {
    // Capacity 7 covers the largest case: constants and functions build seven columns and
    // expressions six. For example, the call for functions yields _id, name, params, expression,
    // description, modified and status.
    final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(7);
    _columns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // Passing null leaves this column out, as the expressions check does.
    if (textColumn != null) {
      _columns.put(textColumn, new TableInfo.Column(textColumn, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    }
    _columns.put("expression", new TableInfo.Column("expression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // A non-null status names an INTEGER NOT NULL column; null gives the nullable type column
    // instead. The callers shown pass textColumn and status either both null or both set.
    if (status != null) {
      _columns.put(status, new TableInfo.Column(status, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    } else {
      _columns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    }
    // The expected table has no foreign keys or indices, only the columns built above.
    final TableInfo _info = new TableInfo(table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    final TableInfo _existing = TableInfo.read(_db, table);
    // On a mismatch the message gives the table name, then the expected and the found
    // descriptions, which makes the differing column easy to spot.
    if (!_info.equals(_existing)) {
      return new RoomOpenDelegate.ValidationResult(false, table + ".\n"
              + " Expected:\n" + _info + "\n"
              + " Found:\n" + _existing);
    }
    return new RoomOpenDelegate.ValidationResult(true, null);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so only the three base table names are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "constants", "functions", "expressions");
  }

  @Override
  public void clearAllTables() {
    performClear(false, "constants", "functions", "expressions");
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    // No auto-migrations are declared; this list and the set below are freshly built and empty on
    // every call.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(LibraryDao2.class, LibraryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LibraryDao.class, FunctionDao.emptyRecordList());
    _typeConvertersMap.put(ExpressionDao2.class, ExpressionDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public LibraryDao2 constantDao() {
    // Double-checked locking: the unsynchronized test keeps later calls lock-free, and the second
    // test inside the lock stops two racing threads from each building a DAO. The other two
    // getters follow the same pattern.
    if (_constantDao == null) {
      synchronized (this) {
        if (_constantDao == null) {
          _constantDao = new LibraryDaoImpl(this);
        }
      }
    }
    return _constantDao;
  }

  @Override
  public LibraryDao functionDao() {
    if (_functionDao == null) {
      synchronized (this) {
        if (_functionDao == null) {
          _functionDao = new FunctionDao(this);
        }
      }
    }
    return _functionDao;
  }

  @Override
  public ExpressionDao2 expressionDao() {
    if (_expressionDao == null) {
      synchronized (this) {
        if (_expressionDao == null) {
          _expressionDao = new ExpressionDao(this);
        }
      }
    }
    return _expressionDao;
  }
}
