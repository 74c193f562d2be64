/*
 * Inflates reward_intro and passes the Next and Back clicks to the hosting RewardActivity, which
 * owns the step order; the fragment keeps no state of its own.
 */
package rewardui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import us.evveno.android.frac.edu.R;
import us.evveno.android.reward.RewardActivity;

/** Step 0: tells what the reward is; Next goes on to the video. */
public class IntroFragment extends Fragment {
    public IntroFragment() {
        super(R.layout.reward_intro);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast means this fragment can only be hosted by a RewardActivity.
        RewardActivity activity = (RewardActivity) requireActivity();
        view.findViewById(R.id.rewardNext).setOnClickListener(activity::onNextClick);
        view.findViewById(R.id.rewardBack).setOnClickListener(activity::onBackClick);
    }
}
