/*
 * Posted to the UI thread when a save finds a different existing row, carrying that row's id to
 * onRowSelected.
 */
package us.evveno.android.lib;

public final class SelectRowRunnable implements Runnable {
   public final DetailsFragment.SaveMenuListener owner;
   public final long rowId;

   public SelectRowRunnable(DetailsFragment.SaveMenuListener owner, long rowId) {
      this.owner = owner;
      this.rowId = rowId;
   }

   @Override
   public final void run() {
      owner.onRowSelected(rowId);
   }
}
