/*
 * Runnable wrapper that calls the static FeedbackActivity.FeedbackTask.runTask with its stored
 * task, on whichever thread runs it.
 */
package ui;

import us.evveno.android.FeedbackActivity;

public final class FeedbackTaskRunnable implements Runnable {
    public final FeedbackActivity.FeedbackTask task;

    public FeedbackTaskRunnable(FeedbackActivity.FeedbackTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        FeedbackActivity.FeedbackTask.runTask(task);
    }
}
