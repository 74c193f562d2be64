/*
 * Shows the settings screen, backed by the "frac" preferences file. SettingsFragment loads the
 * preference XML and then runs three steps in turn: locale and theme listeners, licence-dependent
 * limits for history size and workspace count, and the version suffix on the version summary. The
 * package-level configure methods simply forward to private helpers. Number-picker and color
 * preferences get their own dialog fragments instead of the default dialog.
 */
package us.evveno.android.frac;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.core.AppState;
import app.core.LicenseState;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.ViewCompat;

import settings.PreferenceHelper;

import listeners.ApplyInsetsListener;

import us.evveno.android.frac.edu.R;
import us.evveno.android.preference.ColorPreference;
import us.evveno.android.preference.NumberPickerPreference;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Pads the bottom by the navigation bar height and returns CONSUMED, so the insets are not
     * passed further down.
     */
    public static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        // Keep the settings content clear of the bottom system inset
        view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    static void configureVersion(SharedPreferences prefs,
                                 PreferenceManager root) {
        setVersionSummary(prefs, root);
    }

    static void configureLimits(SharedPreferences prefs,
                                PreferenceManager root,
                                Context context) {
        configureLimitPreferences(prefs, root, context);
    }

    static void configureLocalization(SharedPreferences prefs,
                                      PreferenceManager root,
                                      Activity context) {
        configureLocaleAndTheme(prefs, root, context);
    }

    private static void setVersionSummary(SharedPreferences prefs,
                                          PreferenceManager root) {
        if (!TextUtils.isEmpty(AppState.versionName)) {
            Preference pref = root.findPreference("versionName");
            if (pref != null) {
                CharSequence summary = pref.getSummary();
                // Append the extra version info only once
                if (summary != null && summary.toString().indexOf('(') == -1) {
                    pref.setSummary(summary + " (" + AppState.versionName + ")");
                }
            }
        }
    }

    /**
     * With an active licence, each limit gets a change listener and a summary built from the
     * stored value, with defaults "20" and "3". Without one, both are disabled, their summaries
     * are fixed at "10" and "1", and " [PRO]" is appended to each title once.
     */
    private static void configureLimitPreferences(SharedPreferences prefs,
                                                  PreferenceManager root,
                                                  Context context) {
        // The cast assumes historySize is declared as a ListPreference; any other type would
        // throw.
        ListPreference hsPref = (ListPreference) root.findPreference("historySize");
        if (hsPref != null) {
            if (LicenseState.isActive()) {
                hsPref.setOnPreferenceChangeListener(new PreferenceHelper.HistorySizeProvider(context, 0));
                String value = prefs.getString("historySize", "20");
                CharSequence summary = PreferenceHelper.formatSummary(hsPref, value);
                hsPref.setSummary(summary);
            } else {
                hsPref.setEnabled(false);
                hsPref.setSummary(Integer.toString(10));
                CharSequence summary = hsPref.getTitle();
                if (summary != null && !summary.toString().contains("PRO")) {
                    summary += " [PRO]";
                    hsPref.setTitle(summary);
                }
            }
        }
        Preference wcPref = root.findPreference("workspaceCount");
        if (wcPref != null) {
            if (LicenseState.isActive()) {
                wcPref.setOnPreferenceChangeListener(
                        new PreferenceHelper.WorkspaceCountProvider(context,
                                R.string.workspace_count_summary));
                String value = prefs.getString("workspaceCount", "3");
                CharSequence summary = context.getString(R.string.workspace_count_summary, value);
                wcPref.setSummary(summary);
            } else {
                wcPref.setEnabled(false);
                wcPref.setSummary("1");
                CharSequence summary = wcPref.getTitle();
                if (summary != null && !summary.toString().contains("PRO")) {
                    summary += " [PRO]";
                    wcPref.setTitle(summary);
                }
            }
        }
    }

    private static void configureLocaleAndTheme(SharedPreferences prefs,
                                                PreferenceManager root,
                                                Activity activity) {
        ListPreference locPref = (ListPreference) root.findPreference("locale");
        if (locPref != null) {
            // The locale entries are filled before the listener is attached.
            PreferenceHelper.populateLocales(locPref);
            locPref.setOnPreferenceChangeListener(new PreferenceHelper.LocaleProvider(activity));
        }
        ListPreference thPref = (ListPreference) root.findPreference("theme");
        if (thPref != null) {
            thPref.setOnPreferenceChangeListener(new PreferenceHelper.ThemeProvider());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Pops a pushed fragment first, such as a nested preference screen, and only leaves the
        // activity when nothing was on the back stack.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.enableEdgeToEdge(getWindow());
        setContentView(R.layout.settings);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_name);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View view = findViewById(R.id.settings);
        ViewCompat.setOnApplyWindowInsetsListener(view, new ApplyInsetsListener());
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, so a second copy is not stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            final PreferenceManager root = getPreferenceManager();
            // The file name is set before setPreferencesFromResource, so values and defaults go to
            // "frac" rather than the default file.
            root.setSharedPreferencesName("frac");
            setPreferencesFromResource(R.xml.settings, rootKey);

            FragmentActivity context = requireActivity();
            SharedPreferences prefs = root.getSharedPreferences();
            configureLocalization(prefs, root, context);
            configureLimits(prefs, root, context);
            configureVersion(prefs, root);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            PreferenceDialogFragmentCompat fragment = null;

            if (preference instanceof NumberPickerPreference) {
                fragment = NumberPickerPreference.NumberPickerPreferenceDialogFragment.newInstance(preference.getKey());
            } else if (preference instanceof ColorPreference) {
                fragment = ColorPreference.ColorPreferenceDialogFragment.newInstance(preference.getKey());
            }

            if (fragment != null) {
                // The target fragment lets the dialog find its preference. The tag is the one the
                // preference library uses for its own dialogs.
                fragment.setTargetFragment(this, 0);
                fragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }
}
