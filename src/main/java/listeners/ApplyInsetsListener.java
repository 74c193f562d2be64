/*
 * Passes window insets to SettingsActivity.applyInsets and returns whatever insets it gives back.
 */
package listeners;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.frac.SettingsActivity;

public final class ApplyInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return SettingsActivity.applyInsets(view, insets);
    }
}
