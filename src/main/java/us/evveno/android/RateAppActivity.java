/*
 * Decides when to ask for a store rating and shows a three-button screen for it, keeping its state
 * in two preferences: the "rateNever" flag and the "rateDue" time. shouldRate sets the first due
 * time one week ahead on its first call, and afterwards reports whether that time has passed. The
 * buttons, wired in onCreate through listener classes to the static handlers, either set the flag
 * or push the due time another week ahead.
 */
package us.evveno.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.core.SettingsUtil;
import ui.RateAppFirstClickListener;
import ui.RateAppSecondClickListener;
import ui.RateAppThirdClickListener;
import us.evveno.android.frac.edu.R;

/**
 * Asks for a rating in the store: "rate now" opens the store page and, like "never", ends the asking; "later"
 * asks again after a week.
 */
public class RateAppActivity extends AppCompatActivity {
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    static final long LATER_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** The first call only sets the date to ask on. */
    public static boolean shouldRate(SharedPreferences prefs) {
        if (prefs.getBoolean("rateNever", false)) {
            return false;
        }
        long due = prefs.getLong("rateDue", 0);
        if (due == 0) {
            prefs.edit().putLong("rateDue", System.currentTimeMillis() + LATER_MILLIS).apply();
            return false;
        }
        // Example: a first call at time T stores T + 604,800,000 and returns false; calls before
        // that time return false, and calls at or after it return true.
        return System.currentTimeMillis() >= due;
    }

    public static void show(Activity activity, String source) {
        activity.startActivity(new Intent(activity, RateAppActivity.class)
                .putExtra("us.evveno.android.rate.extra.SOURCE", source));
    }

    public static void handleFirstClick(RateAppActivity activity, View view) {
        // Once rateNever is set, every later shouldRate returns false.
        SettingsUtil.getPreferences(activity).edit().putBoolean("rateNever", true).apply();
        // The source passed to show becomes the utm_campaign value, or "start" when the activity
        // was started without that extra.
        String source = activity.getIntent().getStringExtra("us.evveno.android.rate.extra.SOURCE");
        CommonApplication.getAppStore().openAppDetailsPage(activity, activity.getPackageName(),
                "utm_source=app&utm_medium=rate&utm_campaign=" + (source != null ? source : "start"));
        activity.finish();
    }

    public static void handleSecondClick(RateAppActivity activity, View view) {
        SettingsUtil.getPreferences(activity).edit()
                .putLong("rateDue", System.currentTimeMillis() + LATER_MILLIS).apply();
        activity.finish();
    }

    public static void handleThirdClick(RateAppActivity activity, View view) {
        SettingsUtil.getPreferences(activity).edit().putBoolean("rateNever", true).apply();
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_app_activity);
        setTitle(R.string.rate_name);
        findViewById(R.id.rateNow).setOnClickListener(new RateAppFirstClickListener(this));
        findViewById(R.id.rateLater).setOnClickListener(new RateAppSecondClickListener(this));
        findViewById(R.id.rateNever).setOnClickListener(new RateAppThirdClickListener(this));
    }
}
