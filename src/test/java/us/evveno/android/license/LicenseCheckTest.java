/*
 * Tests the licence flow: LicenseCheckActivity running its check from step 1 to step three and
 * storing its answer, LicenseState rejecting stored states that lack a matching hash or carry a
 * past date, and LicenseNotifier starting the check screen only while no check has answered. State
 * passes through the shared preferences from SettingsUtil, and LicenseState.loadLicense has to be
 * called after each change for isActive to reflect it.
 */
package us.evveno.android.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.KeyUtil;
import app.core.LicenseState;
import app.core.SettingsUtil;
import notice.LicenseNotifier;
import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
    /**
     * Name of the int extra that tells LicenseCheckActivity which step to start at; the notifier
     * test reads the same key from the intent it starts.
     */
    private static final String STEP = "us.evveno.android.license.extra.STEP";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the licence code reads and writes, so the test can seed and inspect its
     * state.
     */
    private final SharedPreferences prefs = SettingsUtil.getPreferences(app);

    private static void waitUntilShown(Activity activity, int id) throws InterruptedException {
        // Polls up to 500 times, about 5 seconds, idling the main looper so the check's posted
        // updates land; on timeout it simply returns and the next assertion reports the failure.
        for (int i = 0; i < 500 && activity.findViewById(id).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void checkScreenRunsItsStepsAndEndsNotLicensed() throws Exception {
        SettingsUtil.saveNoAdsState(prefs, "offline"); // what a first start stores before any check
        // Step 1 starts the screen at its first step, where the checking text is shown.
        Intent intent = new Intent(app, LicenseCheckActivity.class).putExtra(STEP, 1);
        LicenseCheckActivity activity = Robolectric.buildActivity(LicenseCheckActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.license_checking), text(activity, R.id.checkingText));
        // Step three showing marks the end of the check; here it ends with the not-licensed
        // message, noAdsState "visible" and reason "INVALID_SIGNATURE".
        waitUntilShown(activity, R.id.stepThree);
        assertEquals("This copy is not licensed.", text(activity, R.id.messageText));
        assertEquals("visible", prefs.getString("noAdsState", null));
        assertEquals("INVALID_SIGNATURE", prefs.getString("lcReason", null));
        // isActive only changes after loadLicense has reread the preferences.
        LicenseState.loadLicense(prefs);
        assertFalse(LicenseState.isActive());

        // "check again" runs the check once more, with the same answer
        SettingsUtil.saveNoAdsState(prefs, "offline");
        activity.findViewById(R.id.secondActionButton).performClick();
        waitUntilShown(activity, R.id.stepThree);
        assertEquals("visible", prefs.getString("noAdsState", null));
    }

    @Test
    public void noKeyStoredStateOrDatePassesTheCheck() {
        // The test expects no usable public key in this build, so loading it throws.
        assertThrows(IllegalArgumentException.class, KeyUtil::loadPublicKey);
        LicenseState.setInstanceId(prefs, "device-id");
        // Written straight to the preferences instead of through saveNoAdsState, so no matching
        // hash exists and even a future date is not accepted.
        prefs.edit().putString("noAdsState", "reward2099-01-01").commit(); // no matching hash
        LicenseState.loadLicense(prefs);
        assertFalse(LicenseState.isActive());
        // Stored through saveNoAdsState, so the hash matches, but the date is already past and the
        // licence stays inactive.
        SettingsUtil.saveNoAdsState(prefs, "reward2000-01-01"); // hashed, but past
        LicenseState.loadLicense(prefs);
        assertFalse(LicenseState.isActive());
        LicenseState.setInstanceId(prefs, "pending");
    }

    @Test
    public void anUncheckedLicenceIsCheckedAtStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsUtil.saveNoAdsState(prefs, "offline");
        LicenseState.loadLicense(prefs);
        // With state "offline" and no lcTime stored, show starts LicenseCheckActivity at step 1.
        LicenseNotifier.show(activity, 2, false);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LicenseCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(STEP, 0));

        // Once lcTime holds a value, show starts nothing; getNextStartedActivity consumes each
        // started intent, so null here means nothing new was started.
        prefs.edit().putString("lcTime", "2024-01-01").commit(); // a check has answered
        LicenseNotifier.show(activity, 2, false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
