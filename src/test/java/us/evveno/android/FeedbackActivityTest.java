/*
 * Drives FeedbackActivity, opened from the calculator's menu, against a local AppServer started
 * before each test. A send posts the message, the calculator's current expression, the package
 * name and a screenshot to "feedback/send" and then closes the screen. An empty message is refused
 * on the field, and a failed send re-enables the button and keeps the screen open. stopServer
 * closes every activity AppStart opened before stopping the server, so none is left bound to a
 * dead address.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import appserver.AppServer;
import us.evveno.android.frac.AppStart;
import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(0).start();
        System.setProperty("app.server.url", server.getUrl());
    }

    @After
    public void stopServer() {
        AppStart.closeAll();
        server.stop();
        System.clearProperty("app.server.url");
    }

    private static FeedbackActivity open() {
        // Starts the app the way a launcher would, then follows the feedback menu item to its
        // screen.
        return AppStart.openFromMenu(AppStart.startApp(), FeedbackActivity.class, R.id.menuFeedback);
    }

    @Test
    public void feedbackReachesTheServerWithTheExpression() throws Exception {
        FeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.feedbackMessage)).setText("Mixed numbers work well");
        activity.findViewById(R.id.feedbackSend).performClick();
        // Polls for up to about five seconds, running the main looper each round, until the send's
        // result finishes the activity.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Map<String, String>> received = server.getReceived("feedback/send");
        assertEquals(1, received.size());
        assertEquals("Mixed numbers work well", received.get(0).get("m"));
        // "1/2+1 2/3" is the expression the calculator shows right after start.
        assertEquals("1/2+1 2/3", received.get(0).get("e"));
        assertEquals(app.getPackageName(), received.get(0).get("app"));
        assertTrue(received.get(0).get("s").length() > 0); // the picture prepare() took of the calling screen
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyMessageIsNotSentAndAFailedSendKeepsTheScreen() throws Exception {
        FeedbackActivity activity = open();
        EditText message = activity.findViewById(R.id.feedbackMessage);
        // Whitespace alone counts as empty: the field shows the feedback_empty error and the
        // button stays enabled, because nothing was sent.
        message.setText("   ");
        activity.findViewById(R.id.feedbackSend).performClick();
        assertEquals(app.getString(R.string.feedback_empty), message.getError().toString());
        assertTrue(activity.findViewById(R.id.feedbackSend).isEnabled());

        server.stop(); // nobody answers
        message.setText("Hello");
        activity.findViewById(R.id.feedbackSend).performClick();
        // The button turns off as soon as the send is underway and turns back on only once the
        // send has failed.
        assertFalse(activity.findViewById(R.id.feedbackSend).isEnabled());
        for (int i = 0; i < 500 && !activity.findViewById(R.id.feedbackSend).isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.findViewById(R.id.feedbackSend).isEnabled());
        assertFalse(activity.isFinishing());
        // The stopped server recorded nothing, and the activity is still open for another try.
        assertTrue(server.getReceived("feedback/send").isEmpty());
    }
}
