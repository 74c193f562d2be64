/*
 * Checks device registration: LicenseState.startInitialCheck asks the server named by the
 * app.server.url system property for a device id and stores it in the shared preferences. tearDown
 * stops any server and clears the property, so no later test posts to a stopped address.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import app.core.LicenseState;
import app.core.SettingsUtil;

@RunWith(RobolectricTestRunner.class)
public class RegisterTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SettingsUtil.getPreferences(app);
    private AppServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("app.server.url");
    }

    @Test
    public void registrationStoresTheDeviceIdTheServerHandsOut() throws Exception {
        server = new AppServer(0).start();
        System.setProperty("app.server.url", server.getUrl());
        LicenseState.startInitialCheck(prefs, app);
        // Registration finishes in the background, so the test polls up to 500 times at 10 ms,
        // about five seconds, for the stored id.
        for (int i = 0; i < 500 && prefs.getString("deviceId", null) == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("D1", prefs.getString("deviceId", null));
        assertEquals("D1", LicenseState.getDeviceId());
        // The register request must carry the device hash under "dh".
        assertEquals(LicenseState.getDeviceHash(), server.getReceived("device/register").get(0).get("dh"));
    }

    @Test
    public void registrationRules() throws Exception {
        AppServer gone = new AppServer(0).start();
        System.setProperty("app.server.url", gone.getUrl());
        gone.stop(); // nobody answers
        // Runs directly on this thread; with nobody answering, no id is stored.
        new RegisterTask(app).run();
        assertNull(prefs.getString("deviceId", null));

        prefs.edit().putInt("version", 3).commit(); // an install from before registration
        // A stored version marks an earlier install, which gets "0" at once without waiting for a
        // server.
        LicenseState.startInitialCheck(prefs, app);
        assertEquals("0", prefs.getString("deviceId", null));
    }
}
