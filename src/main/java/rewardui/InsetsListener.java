/*
 * Forwards each window-insets pass for a view to RewardActivity.applyWindowInsets and returns its
 * result, as a listener object that insets registration can take.
 */
package rewardui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.reward.RewardActivity;

public final class InsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return RewardActivity.applyWindowInsets(view, windowInsets);
    }
}
