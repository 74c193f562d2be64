package ui;

import android.view.View;

import insets.ApplyInsetsListener;
import insets.WindowInsetsData;

import us.evveno.android.FeedbackActivity;

/**
 * Routes inset dispatch to FeedbackActivity.handleWindowInsets and returns its result as is.
 */
public final class FeedbackInsetsListener implements ApplyInsetsListener {
    @Override
    public final WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets) {
        return FeedbackActivity.handleWindowInsets(view, insets);
    }
}
