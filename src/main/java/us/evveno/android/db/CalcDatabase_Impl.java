/*
 * Concrete Room database for the expression and workspace tables at schema version 1. Room calls
 * the open delegate to create the tables on first open, check the on-disk schema against the
 * expected columns and index, and start invalidation tracking on each open. The tracker watches
 * both tables so that observed queries rerun after writes. The remaining overrides declare no
 * auto-migrations and list the type converters each DAO implementation needs.
 */
package us.evveno.android.db;

import androidx.room.InvalidationTracker;

import dao.ExpressionDao;
import dao.ExpressionDao_Impl;
import dao.WorkspaceDao;
import dao.WorkspaceDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.RoomOpenDelegate;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

public final class CalcDatabase_Impl extends CalcDatabase {
  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // The first hash is the identity hash that createAllTables writes into room_master_table. Room
    // compares the stored copy on open to notice a changed schema, so both places must change
    // together with the schema.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(1, "d4d5026b521c8ec71d7780c9bdec97d9", "c83600b4d75777da25302aded53cb5bf") {
      @Override
      public void createAllTables(SQLiteConnection _db) {
        SQLite.execSQL(_db, "CREATE TABLE IF NOT EXISTS `expression` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workspace_id` INTEGER NOT NULL, `text` TEXT, `offsetX` REAL NOT NULL, `position` INTEGER NOT NULL, `selection` INTEGER NOT NULL)");
        // Non-unique ascending index on workspace_id; onValidateSchema expects exactly this name,
        // uniqueness and order.
        SQLite.execSQL(_db, "CREATE INDEX IF NOT EXISTS `index_expression_workspace_id` ON `expression` (`workspace_id`)");
        SQLite.execSQL(_db, "CREATE TABLE IF NOT EXISTS `workspace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `settings` TEXT, `offsetY` REAL NOT NULL, `position` INTEGER NOT NULL, `selection` INTEGER NOT NULL, `modified` INTEGER NOT NULL)");
        SQLite.execSQL(_db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the hash; INSERT OR REPLACE keeps a single row however often this runs.
        SQLite.execSQL(_db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd4d5026b521c8ec71d7780c9bdec97d9')");
      }

      @Override
      public void dropAllTables(SQLiteConnection _db) {
        // Only the two entity tables are dropped; room_master_table stays, and createAllTables
        // overwrites its row.
        SQLite.execSQL(_db, "DROP TABLE IF EXISTS `expression`");
        SQLite.execSQL(_db, "DROP TABLE IF EXISTS `workspace`");
      }

      @Override
      public void onCreate(SQLiteConnection _db) {
      }

      @Override
      public void onOpen(SQLiteConnection _db) {
        // Hooks the tracker to this connection on every open so that later writes to expression or
        // workspace notify observers.
        CalcDatabase_Impl.this.internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPostMigrate(SQLiteConnection _db) {
      }

      @Override
      public void onPreMigrate(SQLiteConnection _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection _db) {
        final HashMap<String, TableInfo.Column> _columnsExpression = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are name, SQL type, not-null flag, primary key position (1 for id, 0
        // otherwise), default value and where it was defined; text is the only nullable column
        // here.
        _columnsExpression.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsExpression.put("workspace_id", new TableInfo.Column("workspace_id", "INTEGER", true, 0, null, 1));
        _columnsExpression.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
        _columnsExpression.put("offsetX", new TableInfo.Column("offsetX", "REAL", true, 0, null, 1));
        _columnsExpression.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsExpression.put("selection", new TableInfo.Column("selection", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysExpression = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesExpression = new HashSet<TableInfo.Index>(1);
        _indicesExpression.add(new TableInfo.Index("index_expression_workspace_id", false, Arrays.asList("workspace_id"), Arrays.asList("ASC")));
        final TableInfo _infoExpression = new TableInfo("expression", _columnsExpression, _foreignKeysExpression, _indicesExpression);
        // Reads the live table from the database; any difference in columns, types, nullability,
        // keys or indices fails validation.
        final TableInfo _existingExpression = TableInfo.read(_db, "expression");
        if (!_infoExpression.equals(_existingExpression)) {
          // A false result makes Room refuse to open the database, quoting the expected and found
          // layouts; workspace is not checked once expression fails.
          return new RoomOpenDelegate.ValidationResult(false, "expression(us.evveno.android.db.ExpressionData).\n"
                  + " Expected:\n" + _infoExpression + "\n"
                  + " Found:\n" + _existingExpression);
        }
        final HashMap<String, TableInfo.Column> _columnsWorkspace = new HashMap<String, TableInfo.Column>(7);
        _columnsWorkspace.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // In workspace, only name and settings may be null.
        _columnsWorkspace.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsWorkspace.put("settings", new TableInfo.Column("settings", "TEXT", false, 0, null, 1));
        _columnsWorkspace.put("offsetY", new TableInfo.Column("offsetY", "REAL", true, 0, null, 1));
        _columnsWorkspace.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsWorkspace.put("selection", new TableInfo.Column("selection", "INTEGER", true, 0, null, 1));
        _columnsWorkspace.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysWorkspace = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesWorkspace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkspace = new TableInfo("workspace", _columnsWorkspace, _foreignKeysWorkspace, _indicesWorkspace);
        final TableInfo _existingWorkspace = TableInfo.read(_db, "workspace");
        if (!_infoWorkspace.equals(_existingWorkspace)) {
          return new RoomOpenDelegate.ValidationResult(false, "workspace(us.evveno.android.db.WorkspaceData).\n"
                  + " Expected:\n" + _infoWorkspace + "\n"
                  + " Found:\n" + _existingWorkspace);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With no shadow tables or views, only the two named tables are watched.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "expression","workspace");
  }

  @Override
  public void clearAllTables() {
    // false tells Room that no foreign keys need deferring while it deletes rows from both tables.
    performClear(false, "expression", "workspace");
  }

  @Override
  public List getAutoMigrations(
      Map autoMigrationSpecs) {
    // No auto-migrations are declared for this schema.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final Set<Class<?>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    // Each DAO implementation reports the converter classes it needs; Room checks that the builder
    // supplied them.
    _typeConvertersMap.put(ExpressionDao.class, ExpressionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkspaceDao.class, WorkspaceDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
