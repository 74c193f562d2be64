/*
 * Fills reward_message from its argument bundle: an image resource id and an optional message
 * string. Next goes to the hosting RewardActivity.
 */
package rewardui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import us.evveno.android.frac.edu.R;
import us.evveno.android.reward.RewardActivity;

/** Steps 2 and 3: the outcome, with the image and message the activity passes. */
public class MessageFragment extends Fragment {
    public MessageFragment() {
        super(R.layout.reward_message);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // requireArguments throws when the fragment was added without a bundle, so the activity
        // must set the arguments before showing it.
        Bundle args = requireArguments();
        ((ImageView) view.findViewById(R.id.rewardImage)).setImageResource(args.getInt("us.evveno.android.reward.extra.IMAGE"));
        String message = args.getString("us.evveno.android.reward.extra.MESSAGE");
        // Without a message the layout's own text stays in place.
        if (message != null) {
            ((TextView) view.findViewById(R.id.rewardMessage)).setText(message);
        }
        view.findViewById(R.id.rewardNext).setOnClickListener(((RewardActivity) requireActivity())::onNextClick);
    }
}
