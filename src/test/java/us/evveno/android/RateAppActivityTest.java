/*
 * Checks when RateAppActivity asks for a rating and what its three buttons do, all through the
 * "rateDue" time and the "rateNever" flag in the shared preferences. shouldRate is true only once
 * the due time has passed and rateNever is unset. Later moves the due time about a week ahead,
 * while Never and Rate now both set rateNever. Each test starts the app first, which sets the
 * first due time, and closes every activity afterwards.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.SettingsUtil;
import us.evveno.android.frac.AppStart;
import us.evveno.android.frac.FracActivity;
import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class RateAppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SettingsUtil.getPreferences(app);

    private FracActivity calculator;

    @Before
    public void startTheApp() {
        calculator = AppStart.startApp();
    }

    @After
    public void closeTheApp() {
        AppStart.closeAll();
    }

    private RateAppActivity open() {
        return AppStart.openFromMenu(calculator, RateAppActivity.class, R.id.menuRate);
    }

    @Test
    public void laterAsksAgainInAWeekAndNeverStopsAsking() {
        assertFalse(RateAppActivity.shouldRate(prefs)); // the first start only sets the date
        long firstDue = prefs.getLong("rateDue", 0);
        // The first due time lies in the future, so nothing is asked on first start.
        assertTrue(firstDue > System.currentTimeMillis());
        // A due time of 1 ms after the epoch is long past, which makes the rating due.
        prefs.edit().putLong("rateDue", 1).commit();
        assertTrue(RateAppActivity.shouldRate(prefs));

        RateAppActivity activity = open();
        activity.findViewById(R.id.rateLater).performClick();
        assertTrue(activity.isFinishing());
        long due = prefs.getLong("rateDue", 0);
        // 6L * 24 * 60 * 60 * 1000 is 518,400,000 ms, six days; Later must push the due time
        // beyond that.
        assertTrue(due - System.currentTimeMillis() > 6L * 24 * 60 * 60 * 1000);
        assertFalse(RateAppActivity.shouldRate(prefs));

        activity = open();
        activity.findViewById(R.id.rateNever).performClick();
        assertTrue(prefs.getBoolean("rateNever", false));
        prefs.edit().putLong("rateDue", 1).commit();
        // Once rateNever is set, even a past due time does not ask again.
        assertFalse(RateAppActivity.shouldRate(prefs));
    }

    @Test
    public void rateNowOpensTheStorePageAndStopsAsking() {
        RateAppActivity activity = open();
        activity.findViewById(R.id.rateNow).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer's "=" and "&" are percent-encoded as %3D and %26, so they stay inside the
        // single referrer value of the market link.
        assertEquals("market://details?id=" + app.getPackageName()
                + "&referrer=utm_source%3Dapp%26utm_medium%3Drate%26utm_campaign%3Dmenu", store.getDataString());
        assertTrue(prefs.getBoolean("rateNever", false));
        assertTrue(activity.isFinishing());
    }
}
