/*
 * Data access interface for function records. It offers one-shot lookups, inserts, updates and
 * deletes, plus LiveData queries for observation.
 */
package us.evveno.android.lib;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.library.FunctionRecord;

public interface LibraryDao {

    int deleteById(long id);

    LiveData<List<FunctionRecord>> getAllLive();

    LiveData<FunctionRecord> getByIdLive(long id);

    void apply(LibraryDatabase.ItemStatus change);

    long insert(FunctionRecord function);

    FunctionRecord findByName(String name);

    List<FunctionRecord> getAll();

    int update(FunctionRecord function);

    LiveData<List<FunctionRecord>> getLive();

}
