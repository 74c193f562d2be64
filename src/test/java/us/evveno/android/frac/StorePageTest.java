package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class StorePageTest {
    @Test
    public void noAdsMenuOpensTheStorePageOfTheFullVersion() {
        Intent store = MenuHost.click(R.id.menuNoAds);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=us.evveno.android.frac.edu"
                + "&referrer=utm_source%3Dapp%26utm_medium%3Dmenu%26utm_campaign%3Dmenu_f1", store.getDataString());
    }
}
