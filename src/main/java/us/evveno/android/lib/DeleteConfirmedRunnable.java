/*
 * Posted to the UI thread after a delete removes at least one row, handing the activity to the
 * delete listener so it can clear the form and finish.
 */
package us.evveno.android.lib;

import androidx.fragment.app.FragmentActivity;

public final class DeleteConfirmedRunnable implements Runnable {
   public final DetailsFragment.DeleteMenuListener owner;
   public final FragmentActivity activity;

   public DeleteConfirmedRunnable(DetailsFragment.DeleteMenuListener owner, FragmentActivity activity) {
      this.owner = owner;
      this.activity = activity;
   }

   @Override
   public final void run() {
      owner.deleteAndFinish(activity);
   }
}
