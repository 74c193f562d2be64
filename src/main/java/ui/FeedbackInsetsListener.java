/*
 * Stateless window-insets listener that delegates to FeedbackActivity.handleWindowInsets and
 * returns its result to the view system as the insets this listener reports.
 */
package ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.FeedbackActivity;

public final class FeedbackInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return FeedbackActivity.handleWindowInsets(view, insets);
    }
}
