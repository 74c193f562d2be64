/*
 * Passed to the database's runInBackground so the save listener's onSaveRequested does the save
 * there.
 */
package us.evveno.android.lib;

public final class SaveRunnable implements Runnable {
   public final DetailsFragment.SaveMenuListener owner;

   public SaveRunnable(DetailsFragment.SaveMenuListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      owner.onSaveRequested();
   }
}
