/*
 * View click listener that keeps a FeedbackActivity and passes it, with the clicked view, to the
 * static FeedbackActivity.handleClick on each click.
 */
package ui;

import android.view.View;

import us.evveno.android.FeedbackActivity;

public final class FeedbackClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public FeedbackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FeedbackActivity.handleClick(activity, view);
    }
}
