/*
 * Adapts the static LibraryBaseActivity.applyTopInset to OnApplyWindowInsetsListener so that it
 * can be set on a view, receiving that view and its insets.
 */
package app.library;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.lib.LibraryBaseActivity;

/**
 * Stateless; the returned insets are exactly what LibraryBaseActivity.applyTopInset returns.
 */
public final class WindowInsetsListener implements androidx.core.view.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return LibraryBaseActivity.applyTopInset(view, insets);
    }
}
