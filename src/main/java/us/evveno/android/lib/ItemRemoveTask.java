/*
 * Wraps one status row and the item-action helper that owns it. When run, it passes both to
 * ItemActions.removeHistoryItem, which writes the row through the constant DAO's updateStatus.
 */
package us.evveno.android.lib;

/**
 * Runs through database.runInBackground and writes a constant row's status via removeHistoryItem.
 */
public final class ItemRemoveTask implements Runnable {
        /**
         * Gives the task a way back to the fragment's database.
         */
        public final LibraryListFragment.ItemActions owner;

        public final LibraryDatabase.ItemStatus item;

        public ItemRemoveTask(LibraryListFragment.ItemActions owner, LibraryDatabase.ItemStatus item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void run() {
            LibraryListFragment.ItemActions.removeHistoryItem(owner, item);
        }
    }
