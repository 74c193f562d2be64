/*
 * Opens the library database once per process through getInstance and hands out its three DAOs,
 * plus one named background thread for work off the UI thread. Opening an old version 9 file runs
 * MIGRATION_9_10, which rebuilds each table under the new schema and copies its rows across.
 */
package us.evveno.android.lib;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.NamedThreadFactory;
import app.library.ExpressionDao2;

/**
 * Room database of the user's library, file "library.db". Version 10 takes over the version 9
 * file that LibraryProvider's helper wrote.
 */
public abstract class LibraryDatabase extends RoomDatabase {
    static LibraryDatabase instance;

    /**
     * With a single thread, background tasks run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("db-library"));

    static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SQLiteConnection db) {
            // Each table gets its CREATE statement from LibraryDatabase_Impl and keeps the same
            // columns; a null modified becomes 0.
            rebuild(db, "constants", LibraryDatabase_Impl.CONSTANTS,
                    "_id,name,subscript,expression,description,modified,status",
                    "_id,name,subscript,expression,description,IFNULL(modified,0),status");
            rebuild(db, "functions", LibraryDatabase_Impl.FUNCTIONS,
                    "_id,name,params,expression,description,modified,status",
                    "_id,name,params,expression,description,IFNULL(modified,0),status");
            rebuild(db, "expressions", LibraryDatabase_Impl.EXPRESSIONS,
                    "_id,name,expression,description,modified,type",
                    "_id,name,expression,description,IFNULL(modified,0),type");
        }
    };

    static void rebuild(SQLiteConnection db, String table, String create, String columns, String values) {
        // The old table is renamed first so the new one can take its name; the rows are copied
        // from the "_old" table, which is then dropped.
        SQLite.execSQL(db, "ALTER TABLE `" + table + "` RENAME TO `" + table + "_old`");
        SQLite.execSQL(db, create);
        // The columns list and the values list pair up by position; for example IFNULL(modified,0)
        // fills the modified column.
        SQLite.execSQL(db, "INSERT INTO `" + table + "` (" + columns + ") SELECT " + values + " FROM `" + table + "_old`");
        SQLite.execSQL(db, "DROP TABLE `" + table + "_old`");
    }

    /**
     * Being synchronized keeps two threads from building two instances at once.
     */
    public static synchronized LibraryDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton holds no activity.
            instance = Room.databaseBuilder(context.getApplicationContext(), LibraryDatabase.class, "library.db")
                    .addMigrations(MIGRATION_9_10).build();
        }
        return instance;
    }

    public abstract LibraryDao2 constantDao();

    public abstract LibraryDao functionDao();

    public abstract ExpressionDao2 expressionDao();

    public void runInBackground(Runnable task) {
        executor.execute(task);
    }

    /**
     * The id and status of a constant or function row, for the status-only update.
     */
    public static class ItemStatus {
        public long id;
        public int status;

        public ItemStatus(long id, int status) {
            this.id = id;
            this.status = status;
        }
    }
}
