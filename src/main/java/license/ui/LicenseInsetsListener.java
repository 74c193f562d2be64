package license.ui;

import android.view.View;

import n0.b2_2;
import n0.f0_2;

import us.evveno.android.license.LicenseCheckActivity;

public final class LicenseInsetsListener implements f0_2 {
    @Override
    public final b2_2 a(View view, b2_2 windowInsets) {
        // Inset handling is left entirely to LicenseCheckActivity.applyWindowInsets.
        return LicenseCheckActivity.applyWindowInsets(view, windowInsets);
    }
}
