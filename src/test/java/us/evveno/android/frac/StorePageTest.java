/*
 * Robolectric test that starts the calculator through AppStart, taps the no-ads menu item and
 * checks the view intent that tap starts. The After method closes everything AppStart opened, so
 * every test starts from a fresh app.
 */
package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class StorePageTest {
    @After
    public void closeTheApp() {
        AppStart.closeAll();
    }

    @Test
    public void noAdsMenuOpensTheStorePageOfTheFullVersion() {
        FracActivity calculator = AppStart.startApp();
        shadowOf(calculator).clickMenuItem(R.id.menuNoAds);
        Intent store = shadowOf(calculator).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The target is a market: URI for the edu package. Its referrer value is percent-encoded,
        // so the inner '=' and '&' stay inside the one referrer parameter.
        assertEquals("market://details?id=us.evveno.android.frac.edu"
                + "&referrer=utm_source%3Dapp%26utm_medium%3Dmenu%26utm_campaign%3Dmenu_f1", store.getDataString());
    }
}
