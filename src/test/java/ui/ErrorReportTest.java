/*
 * Shows ErrorDialogFragment in a Robolectric activity and checks what its report button sends. A
 * DialogHost with a throwable offers a report that posts the expression, the stack trace and a
 * screenshot to "issue/report" at the app.server.url address. A host with only a message hides
 * that button. stopServer clears the property so later tests cannot reach a stopped server.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.core.DialogHost;
import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("app.server.url");
    }

    private static AlertDialog show(DialogHost host) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The decor view is passed in as the view the report pictures for its screenshot.
        ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(host, activity.getWindow().getDecorView());
        dialog.show(activity.getSupportFragmentManager(), "error");
        // Runs the queued fragment transaction so that getDialog returns the built dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void sendReportReachesTheServer() throws Exception {
        server = new AppServer(0).start();
        System.setProperty("app.server.url", server.getUrl());
        AlertDialog dialog = show(new DialogHost("1/0", new ArithmeticException("/ by zero")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Map<String, String>> received = server.getReceived("issue/report");
        // The send completes off the main thread and posts back, so each of up to 500 rounds
        // sleeps 10 ms, runs the main looper and rereads what the server received.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            received = server.getReceived("issue/report");
        }
        assertEquals(1, received.size());
        assertEquals("1/0", received.get(0).get("e"));
        // The stack trace starts with the throwable's own text, its class name followed by its
        // message.
        assertTrue(received.get(0).get("st").startsWith("java.lang.ArithmeticException: / by zero"));
        assertTrue(received.get(0).get("s").length() > 0); // the screenshot
    }

    @Test
    public void aMessageWithoutAThrowableOffersNoReport() {
        AlertDialog dialog = show(new DialogHost("Timeout"));
        // With no throwable there is nothing to report, so only a Close button remains.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
