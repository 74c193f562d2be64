/*
 * Posted to the UI thread when a delete removes no rows; it shows the long delete_failed toast on
 * the given activity.
 */
package us.evveno.android.lib;

import androidx.fragment.app.FragmentActivity;

public final class DeleteFailedRunnable implements Runnable {
   public final FragmentActivity activity;

   public DeleteFailedRunnable(FragmentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      DetailsFragment.DeleteMenuListener.showDeletedToast(activity);
   }
}
