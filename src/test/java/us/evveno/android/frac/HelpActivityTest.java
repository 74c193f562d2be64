/*
 * Opens HelpActivity from the calculator's menu and reads back the HTML its WebView last loaded
 * through loadDataWithBaseURL, expecting the help heading and a sans-serif style block.
 */
package us.evveno.android.frac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @After
    public void closeTheApp() {
        AppStart.closeAll();
    }

    @Test
    public void helpShowsItsPageWithItsStyle() {
        HelpActivity activity = AppStart.openFromMenu(AppStart.startApp(), HelpActivity.class, R.id.menuHelp);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.helpView))
                .getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<h1>Using the calculator</h1>"));
        assertTrue(page.data.contains("<style>body { font-family: sans-serif;"));
        // The style must come before "</head>", so it sits inside the page's head.
        assertTrue(page.data.indexOf("<style>") < page.data.indexOf("</head>"));
    }
}
