/*
 * Passed to the database's runInBackground to call the delete listener's removeRow.
 */
package us.evveno.android.lib;

public final class RemoveRowRunnable implements Runnable {
   public final DetailsFragment.DeleteMenuListener owner;

   public RemoveRowRunnable(DetailsFragment.DeleteMenuListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      owner.removeRow();
   }
}
