/*
 * Carries one status row to ItemActions.removeItem. That method hands it to the function DAO's
 * apply. The task keeps only the two final references it was built with.
 */
package us.evveno.android.lib;

/**
 * Runs through database.runInBackground and writes a function row's status via removeItem.
 */
public final class ItemUpdateTask implements Runnable {
        public final LibraryListFragment.ItemActions owner;

        public final us.evveno.android.lib.LibraryDatabase.ItemStatus item;

        public ItemUpdateTask(LibraryListFragment.ItemActions owner, us.evveno.android.lib.LibraryDatabase.ItemStatus item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void run() {
            LibraryListFragment.ItemActions.removeItem(owner, item);
        }
    }
