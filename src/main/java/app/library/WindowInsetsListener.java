package app.library;

import android.view.View;

import n0.b2_2;

import us.evveno.android.lib.BaseLibraryActivity;

/**
 * Stateless; the returned insets are exactly what BaseLibraryActivity.applyWindowInsets returns.
 */
public final class WindowInsetsListener implements n0.f0_2 {
    @Override
    public final b2_2 a(View view, b2_2 insets) {
        return BaseLibraryActivity.applyWindowInsets(view, insets);
    }
}
