/*
 * Runs a stepped screen in which watching a rewarded ad extends an ad-free license. The step field
 * picks the fragment: 0 shows IntroFragment, 1 shows VideoFragment, and 2 and 3 show
 * MessageFragment, while next and back clicks move between steps. Ad callbacks are static and
 * reach the screen through static fields: the resumed instance, the loaded ad, and flags for a
 * reward or closing step that arrived while no instance was resumed, which onResume then replays.
 * A granted reward pushes the license expiry forward in settings before the reward step shows.
 */
package us.evveno.android.reward;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.PinkiePie;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.ViewCompat;

import res.ids.DimenRes;
import us.evveno.android.frac.edu.R;
import res.ids.LayoutRes;
import res.ids.StringRes;

import rewardui.InsetsListener;
import rewardui.IntroFragment;
import rewardui.MessageFragment;
import rewardui.VideoFragment;

import us.evveno.android.CommonApplication;
import us.evveno.android.ads.AdUtils;

import app.core.LicenseState;
import app.core.Logger;
import app.core.SettingsUtil;

public class RewardActivity extends AppCompatActivity {

    private static final class AdLoadCallback extends RewardedAdLoadCallback {

        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            Logger.d("Ads", "onRewardedAdLoaded");

            // The ad is stored before showing so that onCreate can show it when a recreated screen
            // is back at step 1.
            setAd(ad);
            final RewardActivity activity = getActivity();
            // With no resumed screen the ad is only stored here and is not shown.
            if (activity != null) {
                showAd(ad);
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            Logger.d("Ads", "onRewardedAdFailedToLoad: " + error);
            CommonApplication.getInstance().trackEvent("reward", "reward_video_failed",
                    "failed");

            // Moves to the closing step now, or defers it until the next onResume.
            onAdUnavailable();
        }
    }

    private static final class AdShowCallback extends FullScreenContentCallback
            implements OnUserEarnedRewardListener {

        /**
         * May be null when the ad was started with no resumed screen.
         */
        private final Context context;

        AdShowCallback(@Nullable Context context) {
            this.context = context;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Logger.d("Ads", "onRewardedAdClosed");

            // Cleared so that onCreate at step 1 does not show a finished ad again.
            setAd(null);
            // No reward earned during this showing means the ad closed without one, so the failure
            // step is shown now or deferred.
            if (!rewardEarned) {
                RewardActivity.onAdUnavailable();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
            Logger.d("Ads", "onRewardedAdFailedToShow: " + error);
            CommonApplication.getInstance().trackEvent("reward", "reward_video_failed",
                    "failed");

            // Handled like a load failure: the closing step is shown now or deferred.
            onAdUnavailable();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Logger.d("Ads", "onRewardedAdOpened");
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            Logger.d("Ads", "onRewarded: " + rewardItem.getAmount() + " " + rewardItem.getType());

            // grantReward saves the reward; the reward step is then shown now or deferred.
            grantRewardFromAd(context, rewardItem);
        }
    }

    /**
     * The resumed instance, set in onCreate and onResume and cleared in onPause; null makes
     * callbacks defer their step change.
     */
    private static RewardActivity activity;
    /**
     * A reward granted while no instance was resumed; onResume shows the reward step for it and
     * clears it.
     */
    private static RewardItem pendingItem;
    /**
     * A closing step requested while no instance was resumed; onResume replays it.
     */
    private static boolean pendingShow;
    /**
     * Set when a reward is earned and reset by showAd, so each showing decides on its own whether
     * its dismissal means no reward.
     */
    private static boolean rewardEarned;
    /**
     * The loaded ad; it is cleared on dismissal, on cancel and when the screen finishes from step
     * 2 or 3.
     */
    private static RewardedAd rewardedAd;

    /**
     * Current step, 0 to 3; it is saved across recreation and can be set by the launching intent.
     */
    private int step;

    private static void resumeOrDefer() {
        final RewardActivity activity = getActivity();
        if (activity != null) {
            activity.showFinalStep();
        } else {
            pendingShow = true;
        }
    }

    private void showFinalStep() {
        step = 3;
        // The message matches the fallback in showStep, so step 3 shows STRING_C both when reached
        // here and when rebuilt in onCreate.
        showStep(getString(StringRes.STRING_C));
    }

    private void showRewardStep(@NonNull RewardItem item) {
        step = 2;
        // A null message leaves the message extra out, so MessageFragment receives only the image
        // extra.
        showStep(null);
    }

    protected static void showAd(@NonNull RewardedAd ad) {
        CommonApplication.getInstance().trackEvent("reward", "reward_video_play",
                "play");

        // Reset before showing so that a reward from an earlier showing does not suppress the
        // closing step on dismissal.
        rewardEarned = false;
        ad.setFullScreenContentCallback(new AdShowCallback(getActivity()));
        RewardActivity activity = getActivity();
        PinkiePie.DianePie();
    }

    private static void grantReward(@NonNull Context context, @NonNull RewardItem pendingItem) {
        CommonApplication.getInstance().trackEvent("reward", "reward_video_success",
                "success");

        // extend an active license from its expiry date, otherwise start today
        Date now;
        // For example, with the license active and expiring in 5 days and a rewarded value of 3,
        // the new expiry is 8 days away; an inactive license gets 3 days from today.
        if (LicenseState.isActive() && LicenseState.getExpiry() != null) {
            now = LicenseState.getExpiry();
        } else {
            now = new Date();
        }
        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(now);
        calendar.add(Calendar.DATE, AdUtils.getRewardedValue());

        // The new expiry goes into the no-ads state with a "reward" prefix, and "rwlv" records the
        // day of this reward.
        String noAdsState = "reward" + LicenseState.formatDateTime(calendar);
        final SharedPreferences pref = SettingsUtil.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        SettingsUtil.putNoAdsState(editor, noAdsState);
        editor.putString("rwlv", LicenseState.getTodayString());
        editor.apply();
        // Reloads LicenseState from the preferences just edited so the new expiry applies at once;
        // apply() updates the in-memory SharedPreferences immediately.
        LicenseState.loadLicense(pref);

        if (getActivity() != null) {
            getActivity().showRewardStep(pendingItem);
        } else {
            RewardActivity.pendingItem = pendingItem;
        }
    }

    public static WindowInsetsCompat applyWindowInsets(@NonNull View frame, @NonNull WindowInsetsCompat insets) {
        // Pads the frame by the navigation bar height, so a 48 px bar gives 48 px of bottom
        // padding; returning CONSUMED stops child views from applying the insets again.
        frame.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    static RewardActivity getActivity() {
        return activity;
    }

    static RewardItem getPendingItem() {
        return pendingItem;
    }

    static void setAd(RewardedAd ad) {
        rewardedAd = ad;
    }

    static void onAdUnavailable() {
        resumeOrDefer();
    }

    static void grantRewardFromAd(@NonNull Context context, @NonNull RewardItem rewardItem) {
        rewardEarned = true;
        // The flag is set before granting so the dismissal that follows does not also show the
        // closing step.
        grantReward(context, rewardItem);
    }

    private void onAdCancelled() {
        CommonApplication.getInstance().trackEvent("reward", "reward_video_cancel",
                "cancel");
        // Dropping the stored ad keeps onCreate from showing it later.
        rewardedAd = null;
    }

    private void showStep(@Nullable String message) {
        Fragment f;
        switch (step) {
            case 1:
                f = new VideoFragment();
                break;
            case 2: {
                f = new MessageFragment();
                Bundle extras = new Bundle();
                if (message != null) {
                    extras.putString("us.evveno.android.reward.extra.MESSAGE", message);
                }
                // The IMAGE extra carries a resource id chosen per step: DIMEN_C for step 2 and
                // DIMEN_B for step 3.
                extras.putInt("us.evveno.android.reward.extra.IMAGE", DimenRes.DIMEN_C);
                f.setArguments(extras);
                break;
            }
            case 3: {
                f = new MessageFragment();
                Bundle extras = new Bundle();
                if (message != null) {
                    extras.putString("us.evveno.android.reward.extra.MESSAGE", message);
                } else {
                    extras.putString("us.evveno.android.reward.extra.MESSAGE",
                            getString(StringRes.STRING_C));
                }
                extras.putInt("us.evveno.android.reward.extra.IMAGE", DimenRes.DIMEN_B);
                f.setArguments(extras);
                break;
            }
            case 0:
                f = new IntroFragment();
                break;
            default:
                // unknown step: leave the current fragment
                return;
        }

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rewardFragment, f, "rewardFragment");
        transaction.setTransition(0);
        // This does not throw if state was already saved; the step itself lives in the step field,
        // which onSaveInstanceState stores.
        transaction.commitAllowingStateLoss();
    }

    protected void loadAd() {
        final String rewardedId = AdUtils.getRewardedAdUnitId();
        if (rewardedId != null) {
            Log.i("Ads", "rewardedId: " + rewardedId);
            final AdRequest adRequest = new AdRequest.Builder().build();
            new AdLoadCallback();
            PinkiePie.DianePie();
        }
    }

    public void onBackClick(@Nullable View v) {
        // Steps 0, 2 and 3 close the screen; step 1 cancels the ad and drops back to step 0's
        // IntroFragment.
        boolean finished = step == 0 || step == 2 || step == 3;
        if (step == 1) {
            onAdCancelled();
        }
        if (finished) {
            finish();
        } else {
            --step;
            showStep(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge drawing is why the fragment frame gets an insets listener below.
        WindowCompat.enableEdgeToEdge(getWindow());

        setContentView(LayoutRes.LAYOUT_A);

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StringRes.STRING_B);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(DimenRes.DIMEN_A);
        }

        final View frame = findViewById(R.id.rewardFragment);
        ViewCompat.setOnApplyWindowInsetsListener(frame, new InsetsListener());

        if (savedInstanceState != null) {
            // The saved step is read first and an intent extra then overrides it, so a recreated
            // screen launched with that extra returns to the extra's step.
            step = savedInstanceState.getInt("us.evveno.android.reward.extra.STEP", step);
        }

        Intent intent = getIntent();
        if (intent.hasExtra("us.evveno.android.reward.extra.STEP")) {
            step = intent.getIntExtra("us.evveno.android.reward.extra.STEP", 0);
        }

        showStep(null);

        // Set after showStep and before showAd so that ad callbacks started here find this
        // instance.
        activity = this;
        // A recreated screen at step 1 shows an ad that finished loading in the meantime.
        if (step == 1 && rewardedAd != null) {
            showAd(rewardedAd);
        }

        if (step == 0) {
            final SharedPreferences prefs = SettingsUtil.getPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            // "rwlo" records the day the intro step was opened.
            editor.putString("rwlo", LicenseState.getTodayString());
            editor.apply();
        }

        // A fresh launch drops a closing step deferred by an earlier screen, while a recreated
        // screen keeps it for onResume.
        if (pendingShow && savedInstanceState == null) {
            pendingShow = false;
        }
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                onBackClick(null);
            }
        });
    }

    public void onNextClick(@Nullable View v) {
        // Step 0 starts loading the ad and advances to step 1; step 1 cancels and jumps straight
        // to step 3, skipping the reward step; steps 2 and 3 drop the ad and finish.
        boolean finished = step == 2 || step == 3;
        if (step == 0) {
            CommonApplication.getInstance().trackEvent("reward", "reward_video_load", "load");
            loadAd();
        } else if (step == 1) {
            onAdCancelled();
            showFinalStep();
            return;
        }
        if (finished) {
            rewardedAd = null;
            finish();
        } else {
            ++step;
            showStep(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Cleared before super so that callbacks arriving from now on defer instead of replacing
        // fragments.
        activity = null;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;

        // A deferred reward takes precedence over a deferred closing step.
        if (pendingItem != null) {
            showRewardStep(pendingItem);
            pendingItem = null;
        } else if (pendingShow) {
            showFinalStep();
            pendingShow = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key as the intent extra that onCreate reads.
        outState.putInt("us.evveno.android.reward.extra.STEP", step);
    }
}
