/*
 * Shows the bundled help HTML in a WebView with the help_css style sheet inlined into its head,
 * and closes when the toolbar's up arrow is pressed.
 */
package us.evveno.android.frac;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;
import java.util.Scanner;

import us.evveno.android.frac.edu.R;

/**
 * The help page: raw help with the style sheet help_css put into its head.
 */
public class HelpActivity extends AppCompatActivity {

    private String readRaw(int id) {
        InputStream in = getResources().openRawResource(id);
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        // The "\\A" delimiter reads the whole resource as one token; an empty resource gives ""
        // instead of throwing NoSuchElementException.
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.app_toolbar));
        getSupportActionBar().setTitle(R.string.help_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The style is placed before every "</head>" in the page; if the page has no "</head>", no
        // style is added.
        String html = readRaw(R.raw.help).replace("</head>", "<style>" + readRaw(R.raw.help_css) + "</style></head>");
        WebView view = findViewById(R.id.helpView);
        // The base URL makes relative links and images in the help resolve against the app's raw
        // resources.
        view.loadDataWithBaseURL("file:///android_res/raw/", html, "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
