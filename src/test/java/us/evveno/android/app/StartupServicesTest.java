/*
 * Checks that the application starts its services under Robolectric. After the main looper runs
 * the queued startup work, AppState.ready must be set, the component from AppConfig.Initializer
 * must be a FirebaseConfig, and the tracker a FirebaseEvents. Both instance ids must read
 * "pending".
 */
package us.evveno.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppState;
import app.core.LicenseState;
import us.evveno.android.CommonApplication;

@RunWith(RobolectricTestRunner.class)
public class StartupServicesTest {
    @Test
    public void remoteConfigAndEventsRunThroughTheirStandInsAtStartUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CommonApplication);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppState.ready);
        Object config = AppInitializer.getInstance(RuntimeEnvironment.getApplication())
                .initializeComponent((Class) AppConfig.Initializer.class);
        assertTrue(config instanceof FirebaseConfig);
        assertEquals("", ((AppConfig) config).getString("price"));
        assertTrue(CommonApplication.getTracker() instanceof FirebaseEvents);
        assertEquals("pending", CommonApplication.getInstance().getInstanceId().getValue());
        assertEquals("pending", LicenseState.getInstanceId2());
        // No assertion follows: tracking an event only has to complete without throwing.
        CommonApplication.getInstance().trackEvent("upgrade", "buy_pro_click", "click");
    }
}
