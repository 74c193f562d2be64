/*
 * Abstract Room database base that owns a single-threaded executor whose thread comes from
 * NamedThreadFactory given db-calc.
 */
package us.evveno.android.db;

import app.core.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.room.RoomDatabase;

public abstract class CalcDatabase extends RoomDatabase {
  private final ExecutorService queryExecutor = Executors.newSingleThreadExecutor(
      new NamedThreadFactory("db-calc"));
}
