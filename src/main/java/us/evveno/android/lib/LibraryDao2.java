/*
 * Data-access contract for the constants table: blocking insert, full update, status-only update,
 * delete by id and lookup by name and subscript, plus LiveData views that follow table changes.
 */
package us.evveno.android.lib;

import app.library.LibraryItem;

public interface LibraryDao2 {
    public int deleteById(long id);

    public androidx.lifecycle.LiveData observeAll();

    public androidx.lifecycle.LiveData observeById(long id);

    public void updateStatus(LibraryDatabase.ItemStatus status);

    java.util.List getAllRows();

    int update(LibraryItem item);

    long insert(LibraryItem item);

    LibraryItem findByName(String name, String subscript);

    androidx.lifecycle.LiveData observeAllRows();
}
