/*
 * Forwards window-inset dispatch to LicenseCheckActivity.applyWindowInsets and passes its returned
 * insets straight back, so any consuming of insets happens there.
 */
package license.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.license.LicenseCheckActivity;

public final class LicenseInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return LicenseCheckActivity.applyWindowInsets(view, windowInsets);
    }
}
