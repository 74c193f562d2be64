package us.evveno.android.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.LicenseState;
import app.core.SettingsUtil;
import rewardui.IntroFragment;
import rewardui.MessageFragment;
import rewardui.VideoFragment;
import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Fragment click(RewardActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("rewardFragment");
    }

    @Test
    public void introThenVideoThenFailureGrantingNothing() {
        RewardActivity activity = Robolectric.buildActivity(RewardActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("rewardFragment") instanceof IntroFragment);
        assertTrue(click(activity, R.id.rewardNext) instanceof VideoFragment);
        assertTrue(click(activity, R.id.rewardNext) instanceof MessageFragment);
        assertEquals(app.getString(R.string.reward_unavailable),
                ((TextView) activity.findViewById(R.id.rewardMessage)).getText().toString());

        SharedPreferences prefs = SettingsUtil.getPreferences(app);
        assertFalse(prefs.contains("noAdsState"));
        assertFalse(prefs.contains("rwlv"));
        assertTrue(prefs.contains("rwlo"));
        LicenseState.loadLicense(prefs);
        assertFalse(LicenseState.isActive());

        click(activity, R.id.rewardNext);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheVideoReturnsToTheIntro() {
        RewardActivity activity = Robolectric.buildActivity(RewardActivity.class).setup().get();
        click(activity, R.id.rewardNext);
        assertTrue(click(activity, R.id.rewardBack) instanceof IntroFragment);
        click(activity, R.id.rewardBack);
        assertTrue(activity.isFinishing());
    }
}
